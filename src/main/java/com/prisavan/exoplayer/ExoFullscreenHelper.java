/*
 * A static-only utility whose private constructor keeps it from being instantiated. handleShare
 * builds a new popup on each call, and each of its two WeChat buttons closes the popup and passes
 * its scene constant to send. send reads the title from the same player that was captured when the
 * share began. handlePlay only changes a window flag.
 */
package com.prisavan.exoplayer;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * Player-bar actions of the Exo screens that depend on full screen. Share first returns a
 * full-screen player to portrait, then offers the lesson title to WeChat (chat or moments) in the
 * share popup the report screen uses; play keeps the screen on while a lesson plays.
 */
public final class ExoFullscreenHelper {

    private ExoFullscreenHelper() {
    }

    public static void handleShare(final BaseExoPlayActivity activity) {
        final ExoVideoView player = activity.getVideoPlayer();
        if (player != null && player.isFullscreen()) {
            player.setFullscreen(false);
        }
        // Checked after leaving full screen, so even when WeChat is missing the player has already
        // returned to portrait and only a toast appears.
        if (BaseActivity.wxApi == null || !BaseActivity.wxApi.isWXAppInstalled()) {
            CustomToast toast = CustomToast.makeText(activity, "安装微信可分享", Toast.LENGTH_LONG);
            toast.show();
            // VdsAgent is told about each toast and popup right after it is shown.
            VdsAgent.showToast(toast);
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_layout, null);
        // Fills the whole window and is focusable (the last argument is true), so touches outside
        // the buttons land on the root view.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Gives the popup a transparent background; on older Android versions a PopupWindow needs
        // a background before outside touches and back can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
        // A tap anywhere on the root view outside the share buttons closes the popup.
        view.setOnClickListener(v -> popup.dismiss());
        view.findViewById(R.id.diss_tv).setOnClickListener(v -> popup.dismiss());
        view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(v -> {
            popup.dismiss();
            send(player, SendMessageToWX.Req.WXSceneSession);
        });
        view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(v -> {
            popup.dismiss();
            send(player, SendMessageToWX.Req.WXSceneTimeline);
        });
        // Anchored to the decor view, which with MATCH_PARENT sizes means the popup covers the
        // window.
        popup.showAsDropDown(activity.getWindow().getDecorView());
        VdsAgent.showAsDropDown(popup, activity.getWindow().getDecorView());
    }

    private static void send(ExoVideoView player, int scene) {
        // A null player or an empty title sends empty text instead of failing; the same text fills
        // the message title and description.
        String title = player != null ? player.getTitle() : null;
        WXTextObject text = new WXTextObject();
        text.text = TextUtils.isEmpty(title) ? "" : title;
        WXMediaMessage message = new WXMediaMessage(text);
        message.title = text.text;
        message.description = text.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Prefixing the current time in milliseconds gives each share request its own transaction
        // tag.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // wxApi was checked for null when the popup opened, and send relies on that check.
        BaseActivity.wxApi.sendReq(req);
    }

    public static void handlePlay(Activity activity) {
        // The flag stays on the window until something clears it; nothing in this helper clears
        // it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
