/*
 * Plays one chapter lesson in a Vitamio view above three pages, and keeps reporting watch time and
 * position while it plays. onCreate wires the view, pages and two timers, then calls loadVideo.
 * handleJsonResponse feeds each reply to the view and builds the pages or refreshes them.
 * loadVideo can be called again to switch lessons. kpid is shared by the request, both timers and
 * the pages. The timers are enabled in onResume and cancelled in onDestroy.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.CatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.VideoProgressReporter;
import com.prisavan.view.CommonDialog;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 章节课 player on Vitamio, the one PlayChaptersAndLessonsActivityNew.createIntent picks when
 * App.useNewPlayer is off. Same extras (kpid, model, chaptersAndLessons, courseid), pages (讲义 /
 * 目录 / 老师) and endpoint as the new player: /video/getvideocode (uid, sessionid, vid, type,
 * courseid, market, definition, ip) → MotionVideoData; 20003 asks to log in, 10003 to sign, other
 * errors close the screen after the alert. Progress and study time are reported as there.
 */
public class PlayChaptersAndLessonsActivity extends BaseActivity implements View.OnClickListener,
        VitamioMediaController.FullscreenListener, VitamioVideoView.NetworkChangeListener {

    private VitamioVideoView videoView;
    private VitamioMediaController controller;
    private NetworkImageView coverImage;
    private ImageView playButton;
    private ViewPager viewPager;
    /**
     * Fixed instances indexed by tab position: 0, 1 and 2 match updateTabs and the tab click
     * cases.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private String kpid, module, courseId;
    private ChaptersAndLessons chaptersAndLessons;
    private MotionVideoData videoData;
    /**
     * Set from the server's isEvaluation flag or by either button of the evaluation dialog. While
     * it is false, back opens the dialog instead of leaving.
     */
    private boolean evaluated;
    private StudyLogger studyLogger;
    private VideoProgressReporter progressReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_chapters_and_lessons_activity_layout);
        Intent intent = getIntent();
        kpid = intent.getStringExtra("kpid");
        module = intent.getStringExtra("model");
        courseId = intent.getStringExtra("courseid");
        // The course id extra wins, and the selected course is the fallback. If both are missing,
        // courseId stays null.
        if (TextUtils.isEmpty(courseId) && App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        chaptersAndLessons = (ChaptersAndLessons) intent.getSerializableExtra("chaptersAndLessons");

        coverImage = findViewById(R.id.video_cover);
        playButton = findViewById(R.id.video_play);
        playButton.setOnClickListener(this);
        videoView = findViewById(R.id.fragment_video_alivc_player);
        controller = findViewById(R.id.fragment_video_alivc_controller);
        controller.setonDoubleOnclick(this);
        videoView.setParentLayout((FrameLayout) findViewById(R.id.fragment_video_layout));
        videoView.setMediaController(controller);
        videoView.setNetWorkChangeListener(this);
        videoView.setLiving(false);
        // The view is initialised with the lesson and course before loadVideo, so it is ready when
        // the reply calls play.
        videoView.initVideo(kpid, courseId);

        fragments.add(new HandOutFragment());
        fragments.add(new CatalogFragment());
        fragments.add(new IntroductionTeachersFragment());
        viewPager = findViewById(R.id.id_view_pager);
        // A limit of 2 keeps all three pages alive, so switching tabs never rebuilds one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        findViewById(R.id.handout_rl).setOnClickListener(this);
        findViewById(R.id.catalog_rl).setOnClickListener(this);
        findViewById(R.id.teacher_rl).setOnClickListener(this);

        studyLogger = new StudyLogger(context);
        studyLogger.schedule(new TimerTask() {
            @Override
            public void run() {
                // Study time counts only while a lesson id is set and the video is actually
                // playing, so paused or loading time is never reported.
                if (!TextUtils.isEmpty(kpid) && videoView.isPlaying()) {
                    studyLogger.reportVideoWatch(kpid, module);
                }
            }
        });
        progressReporter = new VideoProgressReporter(context);
        progressReporter.setCourse(App.getInstance().selectedCourse);
        progressReporter.schedule(new TimerTask() {
            @Override
            public void run() {
                long position = videoView.getCurrentPosition();
                // The position is in milliseconds and is sent as whole seconds, so 95400 becomes
                // "95". A zero position is skipped, so nothing is sent before playback begins.
                if (!TextUtils.isEmpty(kpid) && position > 0 && videoView.isPlaying()) {
                    progressReporter.reportPosition(kpid, String.valueOf(position / 1000), module, videoView.getTitle(), courseId);
                }
            }
        });
        loadVideo(kpid);
    }

    /**
     * Plays another lesson of the term (from the catalogue page).
     */
    public void loadVideo(String vid) {
        // kpid changes before the reply arrives, so the timers start reporting the new lesson at
        // once.
        kpid = vid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("vid", vid);
        map.put("type", module);
        map.put("courseid", courseId);
        map.put("market", App.channel);
        // This player always asks for the ld definition.
        map.put("definition", "ld");
        map.put("ip", IpUtils.getIpAddress());
        requestData(App.apiBaseUrl + "/video/getvideocode", map, 775);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        videoData = new Gson().fromJson(json.toString(), MotionVideoData.class);
        if (videoData == null) {
            return;
        }
        // Only "1" counts as already evaluated. Any other value, or none, leaves the back prompt
        // active.
        evaluated = "1".equals(videoData.getIsEvaluation());
        coverImage.setImageUrl(videoData.getCover(), App.imageLoader);
        videoView.setVideocode(videoData.getVideocode());
        // lastposition arrives in seconds and the view takes milliseconds, so 120 becomes 120000.
        videoView.setVideoLastPostion(videoData.getLastposition() * 1000L);
        videoView.setVideoPath1(videoData.getVideocode());
        // Playback starts as soon as the reply arrives, so the cover and the play button are
        // hidden right after.
        videoView.play(videoData.getVideocode(), videoData.getTitle());
        coverImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The pages need the reply's data, so they are made once it has come and refreshed on each later one.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    Bundle bundle = new Bundle();
                    // getItem reads videoData and kpid when the page is made, so each page sees
                    // the latest reply.
                    bundle.putSerializable("motionVideoData", videoData);
                    bundle.putString("kpid", kpid);
                    bundle.putInt("tag", 1);
                    // Only the catalogue page gets the chapter list and module, and it opens
                    // expanded.
                    if (position == 1) {
                        bundle.putSerializable("chaptersAndLessons", chaptersAndLessons);
                        bundle.putString("module", module);
                        bundle.putBoolean("isExpand", true);
                    }
                    fragments.get(position).setArguments(bundle);
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    // POSITION_NONE makes notifyDataSetChanged recreate every page, which is how a
                    // later reply reaches the pages through getItem.
                    return POSITION_NONE;
                }
            });
            // The first reply opens on the catalogue tab. updateTabs is called directly because
            // the listener may not fire for the initial item.
            viewPager.setCurrentItem(1);
            updateTabs(1);
        }
    }

    @Override
    protected void handleResponseError(int requestCode, int errCode, String errMsg) {
        // The progress is closed here because both branches below replace the screen with a
        // dialog.
        dismissProgress();
        if (errCode == 20003) {
            showCancelableTwoButtonDialog(null, errMsg, "登录", (which, view) -> {
                startActivity(new Intent(context, ShortMessageLoginActivity.class));
                finish();
            }, "返回", (which, view) -> finish(), false);
            return;
        }
        showAlert(errMsg, (CommonDialog.DialogClickListener) (which, view) -> {
            // 10003 sends the user to the course agreement before closing. Every other code just
            // closes after the alert.
            if (errCode == 10003) {
                startActivity(new Intent(context, AgreementDetailsActivity.class)
                        .putExtra("courseid", courseId).putExtra("from", false));
            }
            finish();
        });
    }

    /**
     * Colours the selected tab's title and shows only its underline. It is called from the page
     * listener and once after the pager is first set up.
     */
    private void updateTabs(int position) {
        int checked = getResources().getColor(R.color.theme_bar_title);
        int normal = getResources().getColor(R.color.g333333);
        ((TextView) findViewById(R.id.handout_tv)).setTextColor(position == 0 ? checked : normal);
        ((TextView) findViewById(R.id.catalog_tv)).setTextColor(position == 1 ? checked : normal);
        ((TextView) findViewById(R.id.teacher_tv)).setTextColor(position == 2 ? checked : normal);
        findViewById(R.id.handout_v).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.catalog_v).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.teacher_v).setVisibility(position == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handout_rl:
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(1);
                break;
            case R.id.teacher_rl:
                viewPager.setCurrentItem(2);
                break;
            case R.id.video_play:
                coverImage.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                // Starting playback by hand hides the cover and button the same way an arriving
                // reply does.
                videoView.startPlayback();
                break;
        }
    }

    @Override
    public void onPlayStateChanged(boolean fullscreen, boolean lockOrientation) {
        setFullScreen(fullscreen);
    }

    @Override
    public void onNetworkChanged(boolean canPlay) {
        // Only a true value hides the cover and button. A false value leaves the views as they
        // are.
        if (canPlay) {
            playButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reporters are switched on here, after their timers were scheduled in onCreate.
        studyLogger.setEnabled(true);
        progressReporter.setEnabled(true);
        videoView.resumePlayback(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timers are cancelled so no task keeps reading videoView after the screen is gone.
        studyLogger.cancel();
        progressReporter.cancel();
        videoView.stopPlayback(true);
    }

    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            // Both buttons set evaluated before calling onBackPressed, so that call reaches super
            // instead of opening the dialog again.
            evaluated = true;
            dialog.dismiss();
            onBackPressed();
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            evaluated = true;
            dialog.dismiss();
            startActivity(new Intent(context, VideoEvaluationActivity.class)
                    .putExtra("module", module).putExtra("videoid", kpid));
            onBackPressed();
        });
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // The dialog window is made transparent so only the layout's own background shows.
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        dialog.show();
    }

    /**
     * Back leaves full screen first, then asks once for an evaluation, as the new player does.
     */
    @Override
    public void onBackPressed() {
        if (videoView.isFullscreen()) {
            videoView.setFullscreen(false);
            // Both the view and the window leave full screen, so the two stay in step.
            setFullScreen(false);
        } else if (!evaluated) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }
}
