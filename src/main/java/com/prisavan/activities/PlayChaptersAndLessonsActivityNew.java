/*
 * Plays one chapter lesson in an ExoVideoView and shows three tab pages below it. onCreate reads
 * kpid and module from the intent, takes courseId from the globally selected course, then requests
 * a video code (tag 775). handleResponse parses that reply into motionVideoData and posts message
 * 1. Message 1 starts playback and builds the pager adapter the first time. Two timer tasks send
 * study time and playback position, and both check isPlaying, which onPlayStateChanged keeps
 * current. onResume reloads the lesson list after a payment, and the back key leaves fullscreen
 * first, then asks for an evaluation, then finishes.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.BaseExoPlayActivity;
import com.prisavan.exoplayer.ExoFullscreenHelper;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationManager;
import com.prisavan.fragments.CatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.VideoProgressReporter;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import helper.CourseBuyHelper;
import app.prefs.PreferenceStore;

/**
 * 章节课播放界面
 */
public class PlayChaptersAndLessonsActivityNew extends BaseExoPlayActivity implements View.OnClickListener, ExoVideoView.PlaybackListener {

    private ViewPager viewPager;
    private LessonPagerAdapter pagerAdapter;
    /**
     * Tab fragments in pager order: handout at 0, catalog at 1, teacher at 2. The adapter returns
     * these same instances, and refreshLessons replaces them with new ones.
     */
    private List<Fragment> fragments;
    private RelativeLayout handoutLayout, catalogLayout, teacherLayout;
    private TextView handoutText, catalogText, teacherText;
    private View handoutLine, catalogLine, teacherLine, statusBar;

    private ExoVideoView videoPlayer;

    /**
     * Sent with every video request; refreshVideoList does nothing while this or module is null.
     */
    private String courseId;
    private String module;
    /**
     * Id of the current video; requestVideoCode overwrites it, so later reports and definition
     * changes use the last requested id.
     */
    public String kpid;
    /**
     * Stays null until a tag 775 reply parses; message 1 dereferences it, and getItem hands it to
     * pages 0 and 2.
     */
    private MotionVideoData motionVideoData = null;
    private ChaptersAndLessons chaptersAndLessons;
    public String courseName, videoTitle;
    /**
     * While false, the back key shows the evaluate dialog instead of leaving. It becomes true when
     * the server marks the video evaluated or the user answers the dialog.
     */
    private boolean evaluationDone = false;
    /**
     * 播放状态下才累计学习时长
     */
    private boolean isPlaying = false;

    /**
     * Player position in milliseconds; it is divided by 1000 before reporting, so 93500 ms is sent
     * as "93".
     */
    private long currentPosition = 0L;

    private StudyLogger studyTimeReporter;
    private VideoProgressReporter playRecordReporter;

    /**
     * Runs the work posted by handleResponse (message 1) and by reportTask (message 2); any other
     * message goes to the base class.
     */
    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1: // 音视频调用结果
                courseName = App.getInstance().selectedCourse != null ? App.getInstance().selectedCourse.getTitle() : "";
                videoTitle = motionVideoData.getTitle();
                videoPlayer
                        .setCoverUrl(motionVideoData.getCover())
                        .playUrl(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);

                if ("1".equals(motionVideoData.getIsEvaluation())) {
                    evaluationDone = true;
                }

                PreferenceStore.getInstance().saveFloatChapter(context, videoTitle, courseId, kpid);

                // The adapter is built only on the first reply, so a later definition change
                // restarts the video but keeps the tabs; item 1 opens the catalog tab.
                if (pagerAdapter == null) {
                    pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
                break;
            case 2: // 上报视频进度
                currentPosition = videoPlayer.getCurrentPosition();
                // Skips the report when no id is set, nothing has played yet (position 0), or the
                // player is paused or buffering.
                if (!TextUtils.isEmpty(kpid) && currentPosition > 0 && isPlaying) {
                    playRecordReporter.reportPosition(kpid, String.valueOf(currentPosition / 1000), module, courseName, courseId);
                }
                break;
            default:
                super.handleMessage2(msg);
                break;
        }
    }

    /**
     * Tag 775 is the request made by requestVideoCode. Message 1 is posted only when Gson returns
     * an object, so a null parse result leaves the screen unchanged.
     */
    @Override
    protected void handleResponse(JSONObject response, int tag) {
        switch (tag) {
            case 775:
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                super.handleResponse(response, tag);
                break;
        }
    }

    /**
     * For the video code request, error 20003 opens the login popup and leaves the activity open.
     * Every other code shows an alert whose confirm button finishes the activity; code 10003 first
     * opens AgreementDetailsActivity with the course id and from=false.
     */
    @Override
    protected void handleError(int tag, int errorCode, String message) {
        switch (tag) {
            case 775:
                if (errorCode == 20003) {
                    showLoginPopup();
                    return;
                }
                showAlert(message, (dialog, which) -> {
                    if (errorCode == 10003) {
                        Intent intent = new Intent(context, AgreementDetailsActivity.class);
                        intent.putExtra("courseid", courseId);
                        intent.putExtra("from", false);
                        context.startActivity(intent);
                    }
                    dismissProgress();
                    finish();
                });
                break;
            default:
                super.handleError(tag, errorCode, message);
                break;
        }
    }

    /**
     * initViews must run before startPlayback, because requestVideoCode reads the selected
     * definition from videoPlayer. The reporters are created last, and their tasks only send data
     * while isPlaying is true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_class);

        Intent intent = getIntent();
        this.kpid = intent.getStringExtra("kpid");
        this.module = intent.getStringExtra("model");

        // courseId is not taken from the intent, so it comes from the selected course. Without
        // one, an alert offers to finish, but the rest of onCreate still runs.
        if (TextUtils.isEmpty(courseId)) {
            if (App.getInstance().selectedCourse != null) {
                courseId = App.getInstance().selectedCourse.getId();
            } else {
                showAlert(getString(R.string.unknown_error), (dialog, which) -> finish());
            }
        }
        // Lesson list passed by the caller; the catalog page (position 1) receives it, and
        // refreshVideoList can replace it.
        this.chaptersAndLessons = (ChaptersAndLessons) intent.getSerializableExtra("chaptersAndLessons");

        initViews();
        startPlayback();

        // 学习时长上传
        studyTimeReporter = new StudyLogger(context);
        // The reporter decides when progressTask runs, and progressTask checks the play state on
        // each run.
        studyTimeReporter.schedule(progressTask);
        // 视频播放进度上传
        playRecordReporter = new VideoProgressReporter(context);
        playRecordReporter.schedule(reportTask);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        loadVideo(kpid);
    }

    /**
     * Creates the three page fragments and binds the tab views. An offscreen limit of 2 keeps all
     * three pages alive, so switching tabs does not recreate them. The page listener keeps tab
     * styling in step with swipes as well as taps.
     */
    private void initViews() {
        fragments = new ArrayList<>();
        fragments.add(new HandOutFragment());
        fragments.add(new CatalogFragment());
        fragments.add(new IntroductionTeachersFragment());

        statusBar = findViewById(R.id.exo_status_bar);
        videoPlayer = (ExoVideoView) findViewById(R.id.exo_video_player);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLayout.setOnClickListener(this);
        handoutText = (TextView) findViewById(R.id.handout_tv);
        catalogText = (TextView) findViewById(R.id.catalog_tv);
        teacherText = (TextView) findViewById(R.id.teacher_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLine = findViewById(R.id.catalog_line);
        teacherLine = findViewById(R.id.teacher_line);

        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });

        // This activity receives the player callbacks below: download, definition, play state,
        // orientation, share and play.
        videoPlayer.setPlayerListener(this);
    }

    @Override
    public void onDownloadClicked(boolean isMod) {
        // The title passed is getFullTitle(), course name plus video title; "章节课" labels the
        // download as a chapter lesson.
        CourseBuyHelper.handleDownload(this, isMod, videoPlayer.getDownloadUrl(), getFullTitle(), kpid,
                module, "章节课", true);
    }

    @Override
    public void onDefinitionChanged(int position) {
        // Requests the same video again without a progress dialog; requestVideoCode reads the
        // newly chosen definition from the player, and the reply replays through message 1.
        requestVideoCode(kpid, false);
        CustomToast.makeText(context, "正在为您切换" + videoPlayer.getDefinitionName(true),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState playState) {
        // Only the PLAYING state counts; paused, buffering or ended states stop both reporters
        // from sending.
        isPlaying = playState == ExoVideoView.PlayState.PLAYING;
    }

    @Override
    public void onOrientationChanged(OrientationManager.ScreenOrientation orientation) {
        // The status bar spacer is hidden in landscape so the video can fill the screen and shown
        // again in portrait.
        if (orientation == OrientationManager.ScreenOrientation.LANDSCAPE) {
            statusBar.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            // Only posts message 2, so the player position is read in handleMessage2 on the
            // handler's thread, not inside run().
            handler.obtainMessage(2).sendToTarget();
        }
    };

    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Reads the shared isPlaying flag, so study time is counted only while video is
            // actually playing.
            if (!TextUtils.isEmpty(kpid) && isPlaying) {
                studyTimeReporter.reportVideoWatch(kpid, module);
            }
        }
    };

    /**
     * Serves the shared fragments list. Because getItemPosition always returns POSITION_NONE,
     * notifyDataSetChanged drops and re-requests every page.
     */
    class LessonPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Sets arguments on the shared instance before returning it. Page 0 gets the video data,
         * kpid and tag 1; page 1 gets the lesson list, kpid, module and isExpand=true; page 2 gets
         * the video data. The adapter exists only after message 1, so motionVideoData is set by
         * then.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putSerializable("motionVideoData", motionVideoData);
                bundle.putString("kpid", kpid);
                bundle.putInt("tag", 1);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                bundle.putSerializable("chaptersAndLessons", chaptersAndLessons);
                bundle.putString("kpid", kpid);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                fragments.get(position).setArguments(bundle);
            } else if (position == 2) {
                bundle.putSerializable("motionVideoData", motionVideoData);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Removes every fragment the manager holds, then puts fresh instances in the list. The
         * next getItem calls then attach the newly loaded chaptersAndLessons.
         */
        public void refreshLessons() {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
            }
            transaction.commit();

            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new CatalogFragment());
            fragments.add(new IntroductionTeachersFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * The selected tab gets the theme color and a visible underline, and the other two get grey
     * text with no line. Positions outside 0 to 2 change nothing.
     */
    private void updateTabs(int position) {
        if (position == 0) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutLine.setVisibility(View.VISIBLE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogLine.setVisibility(View.GONE);
            teacherText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            teacherLine.setVisibility(View.GONE);
        } else if (position == 1) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.GONE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogLine.setVisibility(View.VISIBLE);
            teacherText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            teacherLine.setVisibility(View.GONE);
        } else if (position == 2) {
            handoutText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutLine.setVisibility(View.GONE);
            catalogText.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogLine.setVisibility(View.GONE);
            teacherText.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            teacherLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only changes the page; the page change listener then restyles the tabs.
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
        }
    }

    /**
     * Loads a video with the blocking progress dialog shown, unlike a definition switch.
     */
    public void loadVideo(String vid) {
        requestVideoCode(vid, true);
    }

    /**
     * Sets kpid before sending, so the reporters switch to the new id at once. The reply arrives
     * in handleResponse or handleError under tag 775.
     */
    public void requestVideoCode(String vid, boolean shouldShowDialog) {
        this.kpid = vid;
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("vid", vid);
        map.put("type", module);
        map.put("courseid", courseId);
        map.put("market", App.channel);
        map.put("definition", videoPlayer.getDefinition());
        map.put("ip", IpUtils.getIpAddress());

        requestData(App.apiBaseUrl + "/video/getvideocode", map, 775, shouldShowDialog, true);
    }

    /**
     * Joins the two strings with no separator, so "Math" and "Lesson 1" give "MathLesson 1"; with
     * no course name only the video title is returned.
     */
    public String getFullTitle() {
        if (!TextUtils.isEmpty(courseName)) {
            return courseName + videoTitle;
        }
        return videoTitle;
    }

    /**
     * Neither the back key nor an outside touch can close the popup, so the user must tap one of
     * its two buttons.
     */
    public void showLoginPopup() {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            // Window features have to be requested before setContentView below, or Android rejects
            // the request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(new PlayChaptersDialogClickListenerOne(this, dialog));
        view.findViewById(R.id.close_iv).setOnClickListener(new PlayChaptersDialogClickListenerTwo(this, dialog));
        dialog.setContentView(view);
        dialog.show();
    }

    /* package */ final void onLoginPopupLogin(Dialog dialog, View v) {
        startActivity(new Intent(context, ShortMessageLoginActivity.class));
        dialog.dismiss();
    }

    /* package */ final void onLoginPopupClose(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Turns both reporters back on when they are off. The static paySuccess flag is reset after
     * use, so the lesson list reloads only once per payment.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (studyTimeReporter != null && !studyTimeReporter.getEnabled()) {
            studyTimeReporter.setEnabled(true);
        }

        if (playRecordReporter != null && !playRecordReporter.getEnabled()) {
            playRecordReporter.setEnabled(true);
        }

        if (SelectServicesActivity.paySuccess) {
            refreshVideoList();
            SelectServicesActivity.paySuccess = false;
        }
    }

    /**
     * Reloads the lesson list from the server. Only errcode 0 replaces chaptersAndLessons; other
     * codes are ignored without a message. The raw JSON is also cached in default preferences
     * under "chaptersAndLessons".
     */
    public void refreshVideoList() {

        if (courseId == null || module == null) {
            return;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", module);
        params.put("ip", IpUtils.getIpAddress());
        params.put("from", "androidapp");

        // 显示加载框
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/getvideolist", params, response -> {
            // 隐藏加载框
            dismissProgress();
            try {
                JSONObject result = new JSONObject(response);
                int err = result.optInt("errcode");
                if (err == 0) {
                    chaptersAndLessons = new Gson().fromJson(result.toString(), ChaptersAndLessons.class);
                    if (chaptersAndLessons != null) {
                        preferences.edit().putString("chaptersAndLessons", result.toString()).apply();
                        // Pages are rebuilt only if the video has loaded; otherwise the new list
                        // is used when message 1 first creates the adapter.
                        if (pagerAdapter != null) {
                            pagerAdapter.refreshLessons();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissProgress();
            showToast2(R.string.network_error);
        });
    }

    /**
     * Stops both reporters and drops pending handler messages, so a queued message 1 or 2 cannot
     * touch the player after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyTimeReporter != null) {
            studyTimeReporter.cancel();
        }

        if (playRecordReporter != null) {
            playRecordReporter.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: first leave fullscreen, then ask for an evaluation once, and only then
        // close the screen.
        if (videoPlayer != null && videoPlayer.isFullscreen()) {
            videoPlayer.setFullscreen(false);
        } else if (!evaluationDone) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Unlike the login popup, this dialog keeps the default cancel behaviour, so dismissing it
     * leaves evaluationDone false.
     */
    private void showEvaluateDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new PlayChaptersDialogClickListenerThree(this, dialog));
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new PlayChaptersDialogClickListenerFour(this, dialog));
        dialog.setContentView(view);
        dialog.show();
    }

    /* package */
    final void onEvaluateLeave(Dialog dialog, View view) {
        // The flag is set before calling onBackPressed again, so the second call reaches super
        // instead of reopening this dialog.
        evaluationDone = true;
        onBackPressed();
        dialog.dismiss();
    }

    /* package */
    final void onEvaluateSubmit(Dialog dialog, View view) {
        // Opens the evaluation screen for the current video and module, then leaves through the
        // same back path as "leave".
        startActivity(new Intent(context, VideoEvaluationActivity.class)
                .putExtra("module", module).putExtra("videoid", kpid));
        evaluationDone = true;
        onBackPressed();
        dialog.dismiss();
    }

    /**
     * Callers use this to pick this activity or the older PlayChaptersAndLessonsActivity, based on
     * App.useNewPlayer.
     */
    public static Intent createIntent(Context context) {
        if (App.useNewPlayer) {
            return new Intent(context, PlayChaptersAndLessonsActivityNew.class);
        } else {
            return new Intent(context, PlayChaptersAndLessonsActivity.class);
        }
    }

    @Override
    public void onShareClicked() {
        // Share and play button handling is passed to ExoFullscreenHelper.
        ExoFullscreenHelper.handleShare(this);
    }

    @Override
    public void onPlayClicked() {
        ExoFullscreenHelper.handlePlay(this);
    }
}
