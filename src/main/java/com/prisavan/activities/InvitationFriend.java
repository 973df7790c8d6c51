/*
 * Shows what the user earns by inviting a friend to one good, then sends a plain-text invitation
 * to WeChat. onCreate formats the amount and rate from the intent once. onClick first checks that
 * WeChat is installed, then shows SharePopup. The popup dismisses itself and calls share with the
 * chosen scene. commodityId is the only state carried from onCreate to the moment the text is
 * built.
 */
package com.prisavan.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.CustomToast;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * 邀请好友 for one good (extras commdityid, cumulativePrice = the commission to earn, zekou = the
 * commission rate): shows what the user earns when a friend buys through the invitation and sends
 * the invitation to WeChat (chat or moments) from the share sheet AdvertisementActivity uses.
 * Nothing is requested.
 */
public class InvitationFriend extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and put into every invitation text as the course number.
     */
    private String commodityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_friend);
        commodityId = getIntent().getStringExtra("commdityid");
        // A missing extra gives 0, so the amount line then shows ￥ followed by formatMoney of 0.
        double price = getIntent().getDoubleExtra("cumulativePrice", 0);
        String rate = getIntent().getStringExtra("zekou");
        ((TextView) findViewById(R.id.id_tv_money)).setText("￥" + DateUtils.formatMoney(price));
        double percent = 0;
        // zekou is a fraction, so "0.15" becomes 15.0 before formatCount. A null extra or
        // non-numeric text makes parseDouble throw, and the catch leaves percent at 0, so the tip
        // reads 0%.
        try {
            percent = Double.parseDouble(rate) * 100;
        } catch (Exception ignored) {
        }
        ((TextView) findViewById(R.id.id_tv_tip)).setText("好友通过你的邀请购买，你可获得" + DateUtils.formatCount(percent) + "%的推广佣金");
        findViewById(R.id.btn_gowx).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_gowx) {
            // Checked before the popup opens, so the user is never offered a scene that cannot be
            // sent.
            if (!wxApi.isWXAppInstalled()) {
                CustomToast toast = CustomToast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
                return;
            }
            SharePopup popup = new SharePopup(context);
            popup.showAsDropDown(v);
            VdsAgent.showAsDropDown(popup, v);
        }
    }

    private void share(int scene) {
        WXTextObject text = new WXTextObject();
        // The text names the app, the course number and the current account's username as the
        // referrer.
        text.text = "我在" + getString(R.string.app_name) + "学习，邀请你一起来！课程编号：" + commodityId
                + "，推荐人：" + App.getAccount(context).getUsername();
        WXMediaMessage message = new WXMediaMessage(text);
        // The description repeats the full text.
        message.description = text.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction only has to differ per request, so it is "invite" followed by the
        // millisecond clock.
        req.transaction = "invite" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private class SharePopup extends PopupWindow implements View.OnClickListener {
        SharePopup(Context context) {
            super(context);
            // Inflated with no parent, because the PopupWindow supplies the container through
            // setContentView.
            View view = LayoutInflater.from(context).inflate(R.layout.pop_layout_tuiguang, null);
            view.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            // The album entry of this shared layout is hidden, leaving the two WeChat targets and
            // the cancel view.
            view.findViewById(R.id.xiangce_ll).setVisibility(View.GONE);
            view.findViewById(R.id.diss_tv).setOnClickListener(this);
            // The popup fills the screen, so a tap outside the buttons lands on the root view and
            // closes it.
            view.setOnClickListener(v -> dismiss());
            setContentView(view);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            // A transparent background is set so the popup can be dismissed by outside touches and
            // back, while the screen below stays visible.
            setBackgroundDrawable(new ColorDrawable(0));
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
        }

        @Override
        public void onClick(View v) {
            // Dismissed before sharing so the popup is gone when WeChat takes over. The cancel
            // view matches neither id, so it only dismisses.
            dismiss();
            if (v.getId() == R.id.vitamio_media_controller_share_wx) {
                share(SendMessageToWX.Req.WXSceneSession);
            } else if (v.getId() == R.id.vitamio_media_controller_share_wxfriend_circle) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        }
    }
}
