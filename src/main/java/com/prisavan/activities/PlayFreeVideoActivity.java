/*
 * Loads the term's free video list, shows it as a catalogue, and prepares the first video under a
 * cover with a play button. The list request (code 1) and the video request (code 775) share
 * handleJsonResponse and are told apart by request code. playVideo and playChildVideo are the
 * public entry points for loading another entry. Unlike the chapter player, a loaded video waits
 * for the play button instead of starting at once.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.IpUtils;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 免费试听 player on Vitamio, chosen by PlayFreeVideoActivityNew.createIntent when
 * App.useNewPlayer is off; same extras, catalogue and endpoints as PlayFreeVideoActivityNew. The
 * play button (PlayFreeVideoClickListenerOne) starts the video, the back button
 * (PlayFreeVideoClickListenerTwo) leaves full screen or the screen.
 */
public class PlayFreeVideoActivity extends BaseActivity implements VitamioMediaController.FullscreenListener {

    private VitamioVideoView videoView;
    private NetworkImageView coverImage;
    private ImageView playButton;
    /**
     * courseId comes only from the selected course and is sent as "" when there is none.
     */
    private String termId, grad, courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_free_video_layout);
        termId = getIntent().getStringExtra("termid");
        grad = getIntent().getStringExtra("grad");
        if (App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        coverImage = findViewById(R.id.video_cover);
        playButton = findViewById(R.id.video_play);
        playButton.setOnClickListener(new PlayFreeVideoClickListenerOne(this));
        findViewById(R.id.gobcak_iv).setOnClickListener(new PlayFreeVideoClickListenerTwo(this));
        videoView = findViewById(R.id.fragment_video_alivc_player);
        VitamioMediaController controller = findViewById(R.id.fragment_video_alivc_controller);
        controller.setonDoubleOnclick(this);
        videoView.setParentLayout((FrameLayout) findViewById(R.id.fragment_video_layout));
        videoView.setMediaController(controller);
        videoView.setLiving(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("termid", termId);
        // A missing grad is sent as "".
        params.put("grad", grad == null ? "" : grad);
        params.put("courseid", courseId == null ? "" : courseId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("ip", IpUtils.getIpAddress());
        params.put("from", "androidapp");
        requestData(App.apiBaseUrl + "/video/getvideolist", params, 1);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        if (requestCode == 1) {
            FreeCatalogFragment catalog = FreeCatalogFragment.newInstance(new Gson().fromJson(json.toString(), FreeVideo.class), grad);
            // A null catalogue is treated as having no free videos, and the screen ends with an
            // alert.
            if (catalog == null) {
                showAlert("暂无试听视频");
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.catalog_fl, catalog).commit();
            // The first video's id is read back from the catalogue fragment's arguments under
            // kpid.
            playVideo(catalog.getArguments().getString("kpid"));
        } else if (requestCode == 775) {
            MotionVideoData data = new Gson().fromJson(json.toString(), MotionVideoData.class);
            if (data == null) {
                return;
            }
            coverImage.setImageUrl(data.getCover(), App.imageLoader);
            // The cover and button are shown again for each reply, so switching videos stops at
            // the cover until the user taps play.
            coverImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            videoView.setVideocode(data.getVideocode());
            // lastposition arrives in seconds and the view takes milliseconds, so 30 becomes
            // 30000.
            videoView.setVideoLastPostion(data.getLastposition() * 1000L);
            videoView.setVideoPath1(data.getVideocode());
        }
    }

    @Override
    protected void handleResponseError(int requestCode, int errCode, String errMsg) {
        // The progress is closed before either dialog is shown.
        dismissProgress();
        if (errCode == 20003) {
            showCancelableTwoButtonDialog(null, errMsg, "登录", (which, view) -> {
                startActivity(new Intent(context, ShortMessageLoginActivity.class));
                finish();
            }, "返回", (which, view) -> finish(), false);
        } else {
            // All other codes fall back to BaseActivity's handling.
            super.handleResponseError(requestCode, errCode, errMsg);
        }
    }

    public void playVideo(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("vid", id);
        // Free videos are identified by term rather than by module type.
        map.put("termid", termId);
        map.put("courseid", courseId == null ? "" : courseId);
        map.put("market", App.channel);
        map.put("definition", "ld");
        map.put("ip", IpUtils.getIpAddress());
        requestData(App.apiBaseUrl + "/video/getvideocode", map, 775);
    }

    public void playChildVideo(String id, int group) {
        // group is not used here, and the video is loaded like any other.
        playVideo(id);
    }

    /**
     * The play button over the cover.
     */
    final void onControlClick(View view) {
        // Only the cover and button are hidden. Playback then starts from the path and last
        // position set by the latest reply.
        coverImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        videoView.startPlayback();
    }

    /**
     * The back button.
     */
    final void onActionClick(View view) {
        onBackPressed();
    }

    @Override
    public void onPlayStateChanged(boolean fullscreen, boolean lockOrientation) {
        setFullScreen(fullscreen);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback(true);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen in both the view and the window, and only a second press
        // closes the screen.
        if (videoView.isFullscreen()) {
            videoView.setFullscreen(false);
            setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
