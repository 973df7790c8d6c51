/*
 * Plays one course video in an ExoVideoView and shows a two-page ViewPager beneath it, with the
 * handout on page 0 and the catalog on page 1. onCreate reads the course, module and video ids
 * from the intent, sets up the views and player, starts two timer tasks, then requests the video.
 * The reply comes back to handleResponse under code 775 (stock lesson, /video/getvideocode) or 776
 * (live lesson, /knowPoint/getdetail). There it starts playback at the saved position and attaches
 * the pager adapter on the first success. While the state is PLAYING, one task reports watch
 * records and the other reports the position in seconds through handler message 2. Back press
 * leaves fullscreen first, then asks for an evaluation unless canExit is set.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.BaseExoPlayActivity;
import com.prisavan.exoplayer.ExoFullscreenHelper;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationManager;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.VideoProgressReporter;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import helper.CourseBuyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 课程课件播放
 */
public class PlayCourseScheduleActivityNew extends BaseExoPlayActivity implements View.OnClickListener, ExoVideoView.PlaybackListener {
    /**
     * The player. initPlayer must assign it before any request, because both request methods read
     * videoView.getDefinition().
     */
    public ExoVideoView videoView;
    // isClass为 1 直播课。 	isClass为0 库存课
    public int isClass;
    /**
     * The current video id. The request methods overwrite it before sending, so timer reports and
     * fragment arguments follow the latest requested video even before its reply arrives.
     */
    public String videoId;
    /**
     * 为false时点击退出需要先进行课件评价
     */
    private boolean canExit = false;
    /**
     * 模块id
     */
    private String module;
    /**
     * 讲义
     */
    private RelativeLayout handoutLayout;
    /**
     * 目录
     */
    private RelativeLayout catalogLayout;
    private ViewPager viewPager;
    private TextView handoutTextView, catalogTextView;
    private View handoutIndicator, catalogIndicator;
    /**
     * Null until the first successful 775 or 776 reply. After that the same adapter is kept, and
     * later replies only change playback.
     */
    private CoursePagerAdapter pagerAdapter;
    /**
     * Index 0 holds HandOutFragment and index 1 holds ClassScheduleCardFragment. handleResponse
     * casts index 1, so this order must stay.
     */
    private List<Fragment> fragments;
    /**
     * Both reporters are created in onCreate, re-enabled in onResume and cancelled in onDestroy.
     */
    private StudyLogger learnRecordSyncer;
    private VideoProgressReporter learnTimeRecorder;
    /**
     * Set only by onPlayStateChanged. Both timer tasks report only while it is true, so paused or
     * buffering time is not recorded.
     */
    public boolean isPlaying = false;
    /**
     * Starts at -1 and holds milliseconds from the player. handleMessage2 divides it by 1000
     * before reporting.
     */
    private long playPosition = -1;
    /**
     * When true, each successful reply pushes videoId to the catalog fragment's adapter so the
     * current lesson is marked.
     */
    public boolean classCardShown = false;
    private View statusBar;
    /**
     * courseName comes from commodity and title from the parsed reply. getDisplayTitle joins them.
     */
    private String courseId, courseName, title;


    /**
     * 学习记录上报任务
     */
    private TimerTask syncTask = new TimerTask() {
        @Override
        public void run() {
            // Skips the report when no video id is known yet or the player is not in the PLAYING
            // state.
            if (!TextUtils.isEmpty(videoId) && isPlaying) {
                learnRecordSyncer.reportVideoWatch(videoId, module);
            }
        }
    };
    private TimerTask positionTask = new TimerTask() {
        @Override
        public void run() {
            // The timer thread reads no player state itself. It posts message 2, and
            // handleMessage2 reads videoView.getCurrentPosition() on the handler's thread.
            handler.obtainMessage(2).sendToTarget();
        }
    };
    /**
     * The last parsed reply. CoursePagerAdapter passes it to the handout page as
     * "motionVideoData".
     */
    private MotionVideoData videoData = null;
    /**
     * Comes from the "commodityData" intent extra and may be null, so every use is guarded.
     */
    private CommodityData commodity;

    /**
     * 处理获取播放位置
     */
    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case 2:
                // Runs on the handler's thread, so the player is queried off the timer thread.
                playPosition = videoView.getCurrentPosition();
                // A position of 0 or the initial -1 is not reported.
                if (!TextUtils.isEmpty(videoId) && playPosition > 0 && isPlaying) {
                    // Integer division drops the fraction. For example, 83500 ms is sent as "83".
                    learnTimeRecorder.reportPosition(videoId, String.valueOf(playPosition / 1000), module, courseName, courseId);
                }
                break;
            default:
                // Message codes other than 2 are left to the base activity.
                super.handleMessage2(msg);
                break;
        }
    }

    /**
     * 请求服务器返回数据时
     *
     * @param requestCode 请求码
     * @param response    服务器返回的内容
     */
    @Override
    protected void handleResponse(JSONObject response, int requestCode) {
        switch (requestCode) {


            // For 775, as for 776, exit needs no evaluation once isEvaluation is "1". canExit is
            // only ever set to true here, never reset.
            case 775:// 库存课视频播放码返回
                // 获取数据
                videoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                // 判断数据
                if (videoData != null) {
                    // Putting the constant first keeps a null isEvaluation from throwing.
                    if ("1".equals(videoData.getIsEvaluation())) {
                        canExit = true;
                    }
                    if (commodity != null) {
                        courseName = commodity.getCoursename();
                    }
                    title = videoData.getTitle();
                    // Multiplying by 1000L turns the stored seconds into a long millisecond start
                    // position. For example, 90 becomes 90000. setCoverUrl returns the view, which
                    // lets playUrl chain.
                    videoView.setCoverUrl(videoData.getCover()).playUrl(videoData.getVideocode(), videoData.getTitle(), videoData.getLastposition() * 1000L);

                    // The adapter is created once, so the pages are built only after the first
                    // reply has filled videoData.
                    if (pagerAdapter == null) {
                        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                    }

                    // This relies on fragments index 1 being the ClassScheduleCardFragment added
                    // in initViews.
                    if (classCardShown) {
                        ((ClassScheduleCardFragment) fragments.get(1)).adapter.setCurrentKpid(videoId);
                    }
                } else {
                    // 无数据时
                    showToast(R.string.unknown_error);
                }
                break;
            // As for 775, canExit becomes true only when isEvaluation is "1".
            case 776:// 获取直播课视频播放码
                // 获取数据
                videoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                // 判断数据
                if (videoData != null) {
                    // In the 776 reply the handout address sits under "lecturenotes" and the title
                    // under "name". optString returns an empty string instead of throwing when a
                    // key is absent.
                    String lecturenotes = response.optString("lecturenotes");
                    String title1 = response.optString("name");
                    if ("1".equals(videoData.getIsEvaluation())) {
                        canExit = true;
                    }
                    if (commodity != null) {
                        courseName = commodity.getCoursename();
                    }
                    // Overwrites the fields Gson parsed, so the handout page and getDisplayTitle
                    // use these values.
                    videoData.setKejianurl(lecturenotes);
                    videoData.setTitle(title1);
                    title = videoData.getTitle();
                    videoView.setCoverUrl(videoData.getCover()).playUrl(videoData.getVideocode(), videoData.getTitle(), videoData.getLastposition() * 1000L);
                    if (pagerAdapter == null) {
                        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                    }

                    if (classCardShown) {
                        ((ClassScheduleCardFragment) fragments.get(1)).adapter.setCurrentKpid(videoId);
                    }
                } else {
                    // 无数据时
                    showToast(R.string.unknown_error);
                }
                break;
            default:
                // Request codes other than 775 and 776 go to the base activity.
                super.handleResponse(response, requestCode);
                break;
        }
    }

    /**
     * 请求错误，处理错误信息
     *
     * @param requestCode 请求码
     * @param errCode     错误码
     * @param errMsg      错误提示信息
     */
    @Override
    protected void handleError(int requestCode, int errCode, String errMsg) {
        switch (requestCode) {
            case 775:
            case 776:// 获取直播课视频播放码
                // For error 10003 on either video request, a dialog offers to open
                // AgreementDetailsActivity for this course or to leave the screen. Other error
                // codes fall through to the base handler.
                if (errCode == 10003) {
                    showCancelableTwoButtonDialog(null,
                            "您还未签署相关协议，\n请签署后再来学习。", "去签署", (dialog, view) -> {
                                context.startActivity(new Intent(context, AgreementDetailsActivity.class)
                                        .putExtra("courseid", courseId).putExtra("from", false)
                                );
                            }, "返 回", (dialog, view) -> {
                                // The second button closes the player instead of staying on a
                                // screen with no video.
                                finish();
                            }, true);
                } else {
                    super.handleError(requestCode, errCode, errMsg);
                }
                break;
            default:
                super.handleError(requestCode, errCode, errMsg);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_chapters_and_lessons);
        Intent intent = getIntent();
        // "isClass" defaults to 0, the stock lesson path. The module is read from the "model" key.
        commodity = (CommodityData) intent.getSerializableExtra("commodityData");
        videoId = intent.getStringExtra("kpid");
        isClass = intent.getIntExtra("isClass", 0);
        module = intent.getStringExtra("model");
        courseId = intent.getStringExtra("courseid");
        // Views and player must exist before loadData, because the request reads the player's
        // definition and the reply sets the ViewPager adapter.
        initViews();
        initPlayer();
        learnRecordSyncer = new StudyLogger(context);
        // Each reporter is given its own task here. onResume later enables both.
        learnRecordSyncer.schedule(syncTask);

        learnTimeRecorder = new VideoProgressReporter(context);
        // The progress reporter is tied to the app-wide selected course.
        learnTimeRecorder.setCourse(App.getInstance().selectedCourse);
        learnTimeRecorder.schedule(positionTask);
        // The first load shows a progress indicator.
        loadData();
    }

    /**
     * 请求视频播放码或者播放地址
     */
    private void loadData() {
        loadVideo(true);
    }

    /**
     * 重新加载视频地址
     */
    private void loadVideo(boolean showProgress) {
        // Live lessons, and stock lessons whose module is "14", use the 776 request. For example,
        // isClass 0 with module "3" goes to requestVideoCode and code 775.
        if (isClass == 1) {//isClass为 1  直播课请求的方法
            requestKnowPoint(courseId, module, videoId, showProgress);
        } else {
            if ("14".equals(module)) {//type是否在直播课时调用
                requestKnowPoint(courseId, module, videoId, showProgress);
            } else {
                requestVideoCode(courseId, module, videoId, showProgress);
            }
        }
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        viewPager = findViewById(R.id.id_view_pager);
        // A limit of 2 keeps both pages alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<Fragment>();
        fragments.add(new HandOutFragment());
        fragments.add(new ClassScheduleCardFragment());
        // Tab clicks only change the current item, so this listener is the single place where the
        // tab highlight is updated for both swipes and clicks.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    switchTab(true);
                } else {
                    switchTab(false);
                }
            }
        });

        handoutLayout = findViewById(R.id.handout_rl);
        statusBar = findViewById(R.id.exo_status_bar);
        handoutLayout.setOnClickListener(this);
        catalogLayout = findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        handoutTextView = findViewById(R.id.handout_tv);
        catalogTextView = findViewById(R.id.catalog_tv);
        handoutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);
    }


    /**
     * 初始化播放器
     */
    public void initPlayer() {
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        // Registers this activity for play-state, orientation, definition, download, share and
        // play callbacks.
        videoView.setPlayerListener(this);
    }

    /**
     * 下载事件处理
     */
    @Override
    public void onDownloadClicked(boolean shouldShowToast) {
        // Uses the player's download URL and the course-plus-video title, with "选课" and true
        // passed to the helper.
        CourseBuyHelper.handleDownload(this,
                shouldShowToast,
                videoView.getDownloadUrl(),
                getDisplayTitle(),
                videoId,
                module,
                "选课",
                true);
    }


    /**
     * 处理清晰度按钮点击时
     */
    @Override
    public void onDefinitionChanged(int definition) {
        // Reloads without a progress indicator. The request picks up the new definition from
        // videoView.getDefinition(), and the reply restarts playback at the server's lastposition.
        loadVideo(false);
        CustomToast toast = CustomToast.makeText(context, "正在为您切换" + videoView.getDefinitionName(true), Toast.LENGTH_SHORT);
        toast.show();
        // Each visibility or toast change is also passed to VdsAgent so its view tracking stays in
        // step.
        VdsAgent.showToast(toast);
    }

    /**
     * 播放暂停事件
     */
    @Override
    public void onPlayStateChanged(ExoVideoView.PlayState playState) {
        // Every state other than PLAYING counts as not playing for the timer tasks.
        if (playState == ExoVideoView.PlayState.PLAYING) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
    }

    @Override
    public void onOrientationChanged(OrientationManager.ScreenOrientation orientation) {
        if (orientation == OrientationManager.ScreenOrientation.LANDSCAPE) {
            // The custom status bar view is hidden in landscape and shown again in portrait.
            statusBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(statusBar, View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(statusBar, View.VISIBLE);
        }
    }

    /**
     * 切换列表
     */
    private void switchTab(boolean isHand) {
        // true highlights the handout tab and hides the catalog indicator. false does the reverse.
        if (isHand) {
            handoutTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            handoutIndicator.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handoutIndicator, View.VISIBLE);
            catalogTextView.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            catalogIndicator.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(catalogIndicator, View.GONE);
        } else {
            handoutTextView.setTextColor(ContextCompat.getColor(context, R.color.g333333));
            handoutIndicator.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handoutIndicator, View.GONE);
            catalogTextView.setTextColor(ContextCompat.getColor(context, R.color.theme_bar_title));
            catalogIndicator.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(catalogIndicator, View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is forwarded to VdsAgent before the view id is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.handout_rl:
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 切换课程
     */
    public void loadLecture(String courseId, String module, String kpId) {
        // Always takes the live-lesson 776 path, whatever isClass is.
        requestKnowPoint(courseId, module, kpId, true);
    }

    /**
     * 获取直播课视频播放码
     *
     * @param courseId     课程id
     * @param type         模块
     * @param knowpointsId 播放视频id
     */
    public void requestKnowPoint(String courseId, String type, String knowpointsId, boolean showProgress) {
        // module and videoId are updated before sending, so the timers and the evaluation screen
        // use the new lesson.
        module = type;
        videoId = knowpointsId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("module", type);
        // The type sent is fixed at "14". The module goes in its own parameter.
        params.put("type", "14");
        params.put("kpid", knowpointsId);
        params.put("definition", videoView.getDefinition());
        // The reply is handled by handleResponse or handleError under code 776.
        requestData(App.apiBaseUrl + "/knowPoint/getdetail", params, 776, showProgress, true);
    }

    /**
     * 获取库存课视频播放码
     *
     * @param courseId 课程Id
     * @param module   视频类型
     * @param videoId  视频id
     */

    public void loadVideoCode(String courseId, String module, String videoId) {
        // Always shows a progress indicator.
        requestVideoCode(courseId, module, videoId, true);
    }

    /**
     * 获取库存课视频播放码
     *
     * @param courseId 课程Id
     * @param module   视频类型
     * @param videoId  视频id
     */
    public void requestVideoCode(String courseId, String module, String videoId, boolean showProgress) {
        // this. is needed because the parameter shadows the field.
        this.videoId = videoId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        // On this endpoint the module is sent as "type" and the video id as "vid", together with
        // the device IP and App.channel as "market".
        params.put("type", module);
        params.put("vid", videoId);
        params.put("ip", IpUtils.getIpAddress());
        params.put("definition", videoView.getDefinition());
        params.put("market", App.channel);
        // The reply is handled under code 775.
        requestData(App.apiBaseUrl + "/video/getvideocode", params, 775, showProgress, true);
    }

    /**
     * 根据课程和教程判断展示课程+教程名
     *
     * @return 课程名+视频名
     */
    public String getDisplayTitle() {
        // The names are joined with no separator, so "Math" and "Lesson 1" give "MathLesson 1".
        // title stays null until a reply arrives.
        return !TextUtils.isEmpty(courseName) ? courseName + title : title;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables reporting on each resume if anything disabled it.
        if (learnRecordSyncer != null && !learnRecordSyncer.getEnabled()) {
            learnRecordSyncer.setEnabled(true);
        }
        if (learnTimeRecorder != null && !learnTimeRecorder.getEnabled()) {
            learnTimeRecorder.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both reporters and removes pending messages, so handleMessage2 does not read the
        // player after destroy.
        super.onDestroy();
        if (learnRecordSyncer != null) {
            learnRecordSyncer.cancel();
        }
        if (learnTimeRecorder != null) {
            learnTimeRecorder.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoView;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Only a back press in normal mode can exit or open the
        // evaluation dialog.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        } else {
            if (!canExit) {
                showEvaluateDialog();
            } else {
                // Reached once a reply marked the video evaluated or a dialog button set canExit.
                super.onBackPressed();
            }
        }
    }

    /**
     * 根据开关返回新版或旧版课程播放页的Intent
     */
    public static Intent createIntent(Context context) {
        // App.useNewPlayer chooses between this screen and the older PlayCourseScheduleActivity.
        if (App.useNewPlayer) {
            return new Intent(context, PlayCourseScheduleActivityNew.class);
        } else {
            return new Intent(context, PlayCourseScheduleActivity.class);
        }
    }

    /**
     * Serves the two pre-built fragments from the fragments list instead of creating new ones.
     */
    class CoursePagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh Bundle is built on each call, so a rebuilt page gets the current videoId,
            // isClass and data.
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putInt("isClass", isClass);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", videoId);
                bundle.putSerializable("motionVideoData", videoData);
            } else {
                bundle.putInt("isClass", isClass);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", videoId);
                bundle.putBoolean("yes", true);
                bundle.putSerializable("commodityData", commodity);
                bundle.putInt("tag", 1);

            }
            // Arguments are set on the same fragment instance that is returned.
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count is always 2, as set in initViews.
            return fragments.size();
        }

        // 刷新时重建所有页面
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Shows a centred, full-width, title-less dialog with a leave button and an evaluate button.
     */
    private void showEvaluateDialog() {
        Dialog evaluateDialog = new Dialog(this);
        View evaluateView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = evaluateDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The title feature is removed before setContentView, which Android requires for window
        // features.
        evaluateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and zero padding let the inflated layout's own shape show at
        // full width.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Each button handler receives the dialog so it can dismiss it after acting.
        evaluateView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> onEvaluateLeave(evaluateDialog, v));
        evaluateView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> onEvaluateSubmit(evaluateDialog, v));
        evaluateDialog.setContentView(evaluateView);
        evaluateDialog.show();
        VdsAgent.showDialog(evaluateDialog);
    }

    /**
     * canExit is set before onBackPressed, so that call goes to the default back handling instead
     * of reopening this dialog.
     */
    final void onEvaluateLeave(Dialog evaluateDialog, View v) {
        canExit = true;
        onBackPressed();
        // The dialog is dismissed after back has been handled.
        evaluateDialog.dismiss();
    }

    /**
     * Opens VideoEvaluationActivity for the current module and video, then leaves this screen the
     * same way as the leave button.
     */
    final void onEvaluateSubmit(Dialog evaluateDialog, View v) {
        canExit = true;
        Intent intent = new Intent(this, VideoEvaluationActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("videoid", videoId);
        startActivity(intent);
        onBackPressed();
        evaluateDialog.dismiss();
    }

    @Override
    public void onShareClicked() {
        // Share and play handling are delegated to ExoFullscreenHelper.
        ExoFullscreenHelper.handleShare(this);
    }

    @Override
    public void onPlayClicked() {
        ExoFullscreenHelper.handlePlay(this);
    }
}
