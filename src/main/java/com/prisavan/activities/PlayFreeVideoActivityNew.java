/*
 * Shows the same free-audition flow on an ExoVideoView, which draws its own cover, start button
 * and full-screen mode. onCreate asks for the list. handleResponse sends code 1 to showCatalog,
 * which mounts the catalogue and requests its first video, and sends code 775 to the player. kpid
 * and videoData hold the current video for downloading and for reloading when the definition
 * changes. The player's callbacks arrive through PlaybackListener.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.BaseExoPlayActivity;
import com.prisavan.exoplayer.ExoFullscreenHelper;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationManager;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

import helper.CourseBuyHelper;

import org.json.JSONObject;

/**
 * 免费试听 player (ExoPlayer), started from the home page's free auditions with extras termid and
 * grad: the term's free videos in FreeCatalogFragment (grouped by chapter for grad "3", otherwise
 * one flat list) and the chosen one playing. Endpoints as the chapter player: the list is
 * /video/getvideolist (termid, grad, courseid) → "list" [title, videoList [id, title]] (FreeVideo),
 * a video /video/getvideocode (vid, termid, courseid, definition) → MotionVideoData; 20003 asks to
 * log in.
 */
public class PlayFreeVideoActivityNew extends BaseExoPlayActivity implements ExoVideoView.PlaybackListener {

    private ExoVideoView videoPlayer;
    private View statusBar;
    private String termId, grad, courseId, kpid;
    /**
     * Replaced by every video reply, and read by the download callback for the title.
     */
    private MotionVideoData videoData;

    /**
     * The Exo player, or the Vitamio one when App.useNewPlayer is off.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, App.useNewPlayer ? PlayFreeVideoActivityNew.class : PlayFreeVideoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_free_video);
        termId = getIntent().getStringExtra("termid");
        grad = getIntent().getStringExtra("grad");
        if (App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        statusBar = findViewById(R.id.exo_status_bar);
        videoPlayer = findViewById(R.id.exo_video_player);
        videoPlayer.setPlayerListener(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("termid", termId);
        params.put("grad", grad == null ? "" : grad);
        params.put("courseid", courseId == null ? "" : courseId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("ip", IpUtils.getIpAddress());
        params.put("from", "androidapp");
        requestData(App.apiBaseUrl + "/video/getvideolist", params, 1);
    }

    @Override
    protected void handleResponse(JSONObject response, int requestCode) {
        if (requestCode == 1) {
            showCatalog(new Gson().fromJson(response.toString(), FreeVideo.class));
        } else if (requestCode == 775) {
            // A reply that parses to null leaves the player as it was, but videoData becomes null,
            // so downloads stay off until the next reply.
            videoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
            if (videoData != null) {
                videoPlayer.setCoverUrl(videoData.getCover())
                        .playUrl(videoData.getVideocode(), videoData.getTitle(), videoData.getLastposition() * 1000L);
            }
        }
    }

    /**
     * Shows the catalogue and plays its first video.
     */
    private void showCatalog(FreeVideo video) {
        FreeCatalogFragment catalog = FreeCatalogFragment.newInstance(video, grad);
        // A null catalogue means no free videos, so nothing is requested after the alert.
        if (catalog == null) {
            showAlert("暂无试听视频");
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.catalog_fl, catalog).commit();
        // The first video's id is taken from the fragment's arguments under kpid.
        playVideo(catalog.getArguments().getString("kpid"));
    }

    public void playVideo(String id) {
        // kpid is kept so a definition change can request the same video again.
        kpid = id;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("vid", id);
        map.put("termid", termId);
        map.put("courseid", courseId == null ? "" : courseId);
        map.put("market", App.channel);
        // The definition comes from the player, so a reload after switching asks for the new
        // quality.
        map.put("definition", videoPlayer.getDefinition());
        map.put("ip", IpUtils.getIpAddress());
        requestData(App.apiBaseUrl + "/video/getvideocode", map, 775);
    }

    /**
     * A video of chapter group; the catalogue keeps that chapter open itself.
     */
    public void playChildVideo(String id, int group) {
        playVideo(id);
    }

    @Override
    protected void handleError(int requestCode, int errCode, String errMsg) {
        // Only 20003 gets the login dialog, and every other code goes to the base handler.
        if (errCode == 20003) {
            showCancelableTwoButtonDialog(null, errMsg, "登录", (which, view) -> {
                startActivity(new Intent(context, ShortMessageLoginActivity.class));
                finish();
            }, "返回", (which, view) -> finish(), false);
        } else {
            super.handleError(requestCode, errCode, errMsg);
        }
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState playState) {
    }

    @Override
    public void onOrientationChanged(OrientationManager.ScreenOrientation orientation) {
        // The status bar spacer is hidden in landscape so the video can fill the screen.
        statusBar.setVisibility(orientation == OrientationManager.ScreenOrientation.LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDownloadClicked(boolean wifiNetwork) {
        // Nothing can be downloaded until a video reply has arrived.
        if (videoData == null) {
            return;
        }
        CourseBuyHelper.handleDownload(this, wifiNetwork, videoPlayer.getDownloadUrl(), videoData.getTitle(), kpid, "", "免费试听", true);
    }

    @Override
    public void onDefinitionChanged(int mode) {
        // The current video is requested again, and playVideo picks up the newly chosen definition
        // from the player.
        playVideo(kpid);
        CustomToast toast = CustomToast.makeText(context, "正在为您切换" + videoPlayer.getDefinitionName(true), Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    @Override
    public void onShareClicked() {
        ExoFullscreenHelper.handleShare(this);
    }

    @Override
    public void onPlayClicked() {
        ExoFullscreenHelper.handlePlay(this);
    }

    @Override
    public void onBackPressed() {
        if (videoPlayer.isFullscreen()) {
            // The first back press only leaves full screen, and a second one closes the screen.
            videoPlayer.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
