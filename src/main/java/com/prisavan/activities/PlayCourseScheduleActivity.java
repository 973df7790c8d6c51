/*
 * Plays one course video above a two-page pager that holds a handout page and a catalog page.
 * onCreate reads the course, kpid, class mode and module from the intent, then wires the views and
 * the video player. It starts two timer tasks and picks one of two server requests. A successful
 * response fills videoData, hands the video code to the player, shows the cover and creates the
 * pager adapter once, so the pages only appear after the first success. The timer tasks share
 * playPositionSeconds with playVideo, which uses it as the resume point. The back key is held
 * until the evaluation flags allow leaving.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.fragments.ClassScheduleCardFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.RemainderReminder;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.VideoProgressReporter;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog;
import com.prisavan.vitamio.VitamioMediaController;
import com.prisavan.vitamio.VitamioVideoView;
import com.google.gson.Gson;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import helper.CourseBuyHelper;

/**
 * 讲义和目录
 */

public class PlayCourseScheduleActivity extends BaseActivity implements
        View.OnClickListener, VitamioMediaController.FullscreenListener, VitamioVideoView.NetworkChangeListener, VitamioVideoView.ScaleChangeListener, VitamioVideoView.ShareListener, VitamioVideoView.DownloadListener {

    /**
     * Last fullscreen state reported by the media controller; a successful response uses it to
     * choose between showing the play prompt and playing at once.
     */
    private boolean fullscreen;
    private boolean lockOrientation;
    /**
     * Sends watch logs on a schedule through recordTask; enabled again in onResume and cancelled
     * in onDestroy.
     */
    private StudyLogger logRecord;

    /**
     * Reports the playback position on a schedule through reportTask, for the course selected in
     * App.
     */
    private VideoProgressReporter watchRecord;

    /**
     * Joins the course name and video title with no separator, for example "Math" and "Lesson 3"
     * give "MathLesson 3". With no course name it returns the title alone, which is null until a
     * request succeeds.
     */
    public String getShareTitle() {
        return (!TextUtils.isEmpty(courseName)) ? courseName + videoTitle : videoTitle;
    }

    @Override
    public String[] getUrlList() {
        // Always an empty array; this screen supplies no URL list.
        return new String[0];
    }

    /**
     * Copy of the kpid as first opened; it is assigned only in onCreate, so both timer tasks keep
     * reporting this kpid even after a later request changes knowPointId.
     */
    private String recordKpId;
    private NetworkImageView coverImage;
    private FrameLayout videoLayout;
    public VitamioVideoView videoView;
    public VitamioMediaController mediaController;
    public ImageView playButton;
    /**
     * 1 sends the first request to the knowledge-point endpoint; it is also passed to the player
     * as its tag and to both pages as "isClass".
     */
    public int classMode;
    /**
     * Only checked for null before it is started or stopped.
     */
    private RemainderReminder playbackTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_chapters_and_lessons_activity_layout);

        Intent intent = getIntent();
        // commodityData must be present, because a successful response reads the course name from
        // it.
        commodity = (CommodityData) intent.getSerializableExtra("commodityData");
        knowPointId = intent.getStringExtra("kpid");
        recordKpId = knowPointId;
        classMode = intent.getIntExtra("isClass", 0);
        moduleType = intent.getStringExtra("model");
        courseId = intent.getStringExtra("courseid");
        recordKpId = knowPointId;
        // initViews must come first, because the response callbacks and page listeners depend on
        // the pager and tab views it finds.
        initViews();
        initFields();

        logRecord = new StudyLogger(context);
        // The timer tasks are plain field initialisers, so they already exist when they are
        // scheduled here.
        logRecord.schedule(recordTask);

        watchRecord = new VideoProgressReporter(context);
        watchRecord.setCourse(App.getInstance().selectedCourse);
        watchRecord.schedule(reportTask);


        // Runs last, so every view and listener the response callbacks touch is already in place.
        requestVideoData();
    }

    //请求视频信息
    private void requestVideoData() {
        // Class mode 1 and module "14" both use the knowledge-point detail endpoint; every other
        // module asks for a video code. moduleType is dereferenced here, so the "model" extra must
        // be set whenever classMode is not 1.
        if (classMode == 1) {
            requestKnowPointDetail(courseId, moduleType, knowPointId);
        } else {
            if (moduleType.equals("14")) {
                requestKnowPointDetail(courseId, moduleType, knowPointId);
            } else {
                requestVideoCode(courseId, moduleType, knowPointId);
            }
        }
    }

    @Override
    public void initStatusBar() {
        ActivityUtils.setStatusBarColor(this, -16777216);
    }


    private ViewPager viewPager;
    private CoursePagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    private RelativeLayout handoutLayout;  //讲义布局
    private RelativeLayout catalogLayout;  //目录布局
    private TextView handoutText;
    private TextView catalogText;
    private View handoutIndicator;
    private View catalogIndicator;


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // A limit of 2 keeps both pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        // The two fragment instances are created once and reused by the adapter; index 0 is the
        // handout and index 1 is the catalog, and the catalog index is cast back in the response
        // callbacks.
        fragments.add(new HandOutFragment());
        fragments.add(new ClassScheduleCardFragment());

        // Keeps the tab styling in step with swipes; taps on the tab layouts go through onClick,
        // which only changes the page and lets this listener restyle the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    updateTabStyle(true);
                } else {
                    updateTabStyle(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);   //讲义布局
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);   //目录布局
        catalogLayout.setOnClickListener(this);

        handoutText = (TextView) findViewById(R.id.handout_tv);
        catalogText = (TextView) findViewById(R.id.catalog_tv);
        handoutIndicator = findViewById(R.id.handout_v);
        catalogIndicator = findViewById(R.id.catalog_v);

    }

    private boolean leaveAllowed = true;
    private boolean evaluated = false;

    public boolean videoStarted = false;
    private long playPositionSeconds = -1; //影片播放最后位置

    /**
     * Binds the player, controller and listeners; it must run before a request is sent, because
     * the callbacks call setVideocode and play on videoView.
     */
    public void initFields() {
        coverImage = (NetworkImageView) findViewById(R.id.video_cover);
        videoLayout = (FrameLayout) findViewById(R.id.fragment_video_layout);
        videoView = ((VitamioVideoView) findViewById(R.id.fragment_video_alivc_player));
        videoView.setTag(classMode);
        playButton = ((ImageView) findViewById(R.id.video_play));
        playButton.setOnClickListener(this);
        mediaController = ((VitamioMediaController) findViewById(R.id.fragment_video_alivc_controller));
        // Registers this activity as the controller's FullscreenListener, which delivers
        // onPlayStateChanged.
        mediaController.setonDoubleOnclick(this);
        this.mediaController.infoText.setVisibility(View.VISIBLE);
        this.videoView.setParentLayout(videoLayout);
        videoView.setMediaController(this.mediaController);

        videoView.setNetWorkChangeListener(this);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        this.videoView.setOnCompletionListener(completionListener);// 监听视频播放完成
        this.videoView.setOnPreparedListener(preparedListener);// 监听视频播放开始

        this.videoView.setLiving(false);
        // Passes the starting kpid and course to the player before any video code is known.
        videoView.initVideo(knowPointId, courseId);
    }

    /**
     * true highlights the handout tab and shows its indicator; false does the same for the catalog
     * tab. Exactly one indicator is visible after each call.
     */
    private void updateTabStyle(boolean isLessons) {
        if (isLessons) {
            handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
            handoutIndicator.setVisibility(View.VISIBLE);
            catalogText.setTextColor(getResources().getColor(R.color.g333333));
            catalogIndicator.setVisibility(View.GONE);
        } else {
            handoutText.setTextColor(getResources().getColor(R.color.g333333));
            handoutIndicator.setVisibility(View.GONE);
            catalogText.setTextColor(getResources().getColor(R.color.theme_bar_title));
            catalogIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handout_rl://<---切换到讲义
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl://<---切换到目录
                viewPager.setCurrentItem(1);
                break;
            case R.id.video_play:
                coverImage.setVisibility(View.GONE);//隐藏封面
                // The cover is hidden before this check, so a tap that happens before the video
                // code has loaded still removes the cover. videoData is null until a request
                // succeeds, so tapping before that point returns here.
                if (videoData == null || TextUtils.isEmpty(videoData.getVideocode()) || videoView == null) {
                    return;
                }
                // Clears a static flag on MainActivity before playback starts.
                MainActivity.playFlag = false;
                playButton.setVisibility(View.GONE);
                // The cover was already hidden above; hiding it again here leaves the same state
                // on this path.
                coverImage.setVisibility(View.GONE);
                videoView.startPlayback();
                break;
        }
    }

    /**
     * Hands out the two prebuilt fragments, filling each with fresh arguments on every getItem
     * call.
     */
    class CoursePagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fm;

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // The handout page gets the video data as it stands when the page is built; the
            // catalog page gets the commodity and a "yes" flag instead.
            Bundle bundle = new Bundle();
            if (position == 0) {//讲义
                bundle.putInt("isClass", classMode);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", knowPointId);
                bundle.putSerializable("motionVideoData", videoData);
            } else {//目录
                bundle.putInt("isClass", classMode);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", knowPointId);
                bundle.putBoolean("yes", true);
                bundle.putSerializable("commodityData", commodity);
                bundle.putInt("tag", 1);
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
            // Returning POSITION_NONE makes the pager treat every page as changed on a data-set
            // change, so pages are rebuilt and getItem runs again with current arguments.
            return PagerAdapter.POSITION_NONE;
        }
    }


    private CommodityData commodity;
    public String knowPointId;//考点
    /**
     * Stays null until a request succeeds; the play button, fullscreen switch and handout page all
     * read it.
     */
    private MotionVideoData videoData = null;
    /**
     * videoType is written only by requestVideoCode; moduleType is also overwritten by
     * requestKnowPointDetail and used by the timer tasks and the share call.
     */
    private String moduleType, courseId, videoType;
    private String courseName;
    private String videoTitle;

    /**
     * 重新加载新数据的时候需要刷新目录卡片列表
     */
    public boolean refreshCardOnLoad = false;

    /**
     * 请求考点详情
     */
    public void requestKnowPointDetail(String courseid, String module, String kpid) {
        // Overwrites the current kpid and module so later reports, the retry and the pages use the
        // requested point.
        knowPointId = kpid;
        this.moduleType = module;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseid);
        params.put("module", module);
        // The type sent is always "14", whatever module is passed.
        params.put("type", "14");
        params.put("kpid", kpid);
        params.put("definition", "ld");

        VolleyHttpUtil.postForm(App.apiBaseUrl + "/knowPoint/getdetail", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    private void parseResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.optInt("errcode");
                            String errorMessage = json.optString("errmsg");
                            if (errorCode == 0) {
                                // The JSON is parsed twice. This first copy supplies the video
                                // code, the evaluation flag and videoTitle for the share title.
                                videoData = new Gson().fromJson(
                                        json.toString(), MotionVideoData.class);
                                videoView.setVideocode(videoData.getVideocode());
                                String docPath = json.optString("lecturenotes");
                                String title = json.optString("name");


                                // 标记是否可以评价
                                if (videoData.getIsEvaluation().equals("1")) {
                                    evaluated = true;
                                }
                                // 记录视频标题
                                courseName = commodity.getCoursename();
                                videoTitle = videoData.getTitle();

                                // The second parse replaces the first. It adds the handout path
                                // and uses the "name" field as its title, so videoData's title can
                                // differ from the videoTitle kept above.
                                videoData = new Gson().fromJson(
                                        json.toString(), MotionVideoData.class);
                                videoData.setKejianurl(docPath);
                                videoData.setTitle(title);
                                videoView.setVideoPath1(videoData.getVideocode());
                                if (videoData.getIsEvaluation().equals("1")) {
                                    evaluated = true;
                                }
                                coverImage.setVisibility(View.VISIBLE);
                                coverImage.setImageUrl(videoData.getCover(), App.imageLoader);
                                // In windowed mode the user must tap the prompt to start; in
                                // fullscreen the video plays at once.
                                if (!fullscreen) {
                                    mediaController.showPlayPrompt();
                                    mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            playVideo(videoData.getVideocode(), videoData.getTitle());
                                            mediaController.hideFlowText();
                                        }
                                    });
                                } else {
                                    playVideo(videoData.getVideocode(), videoData.getTitle());
                                }
                                // When set, the catalog page marks the newly loaded point as
                                // current. This requires the catalog fragment's adapter to exist
                                // already.
                                if (refreshCardOnLoad) {
                                    ClassScheduleCardFragment fragment = (ClassScheduleCardFragment) fragments.get(1);
                                    fragment.adapter.setCurrentKpid(kpid);
                                }
                                // The adapter is created only on the first success; later loads
                                // reuse it, so the pages show arguments from the first load until
                                // they are rebuilt.
                                if (pagerAdapter == null) {
                                    pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                                    viewPager.setAdapter(pagerAdapter);
                                }
                            } else if (errorCode == 10003) {//未签协议
                                showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                                        new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int position,
                                                          View dialogView) {
                                                context.startActivity(new Intent(context, AgreementDetailsActivity.class)
                                                        .putExtra("courseid", courseid)
                                                        .putExtra("from", false));
                                            }
                                        }, "返 回", new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int position, View dialogView) {
                                                App.finishOfClass(PlayCourseScheduleActivity.class);
                                            }
                                        }, true);
                            } else {
                                // getString throws if "errmsg" is missing; the JSONException is
                                // caught below and only printed, so no alert appears.
                                showAlert(json.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                mediaController.showRetryPrompt();
                mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaController.hideFlowText();
                        requestKnowPointDetail(courseid, moduleType, kpid);
                    }
                });
            }
        });

    }

    /**
     * 获取视频播放编码
     */
    public void requestVideoCode(String courseId, String type, String vid) {
        // Records the request type and makes vid the current knowPointId, so later reports and
        // pages use it.
        videoType = type;
        knowPointId = vid;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", type);
        params.put("vid", vid);
        // Unlike the detail request, this one also sends the device IP and the app channel.
        params.put("ip", IpUtils.getIpAddress());
        params.put("definition", "ld");
        params.put("market", App.channel);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/video/getvideocode",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    private void parseResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int errorCode = json.optInt("errcode");
                            String errorMessage = json.optString("errmsg");
                            if (errorCode == 0) {
                                videoData = new Gson().fromJson(
                                        json.toString(), MotionVideoData.class);
                                videoView.setVideocode(videoData.getVideocode());
                                // 标记是否可以评价
                                if (videoData.getIsEvaluation().equals("1")) {
                                    evaluated = true;
                                }
                                // 记录视频标题
                                courseName = commodity.getCoursename();
                                videoTitle = videoData.getTitle();

                                // Playback is requested here, before the cover and prompt logic,
                                // and playVideo is called again below in either branch.
                                videoView.setVideoPath1(videoData.getVideocode());
                                playVideo(videoData.getVideocode(), videoData.getTitle());
                                // The second parse replaces the object the first play call read;
                                // the prompt and fullscreen calls below read this new copy.
                                videoData = new Gson().fromJson(
                                        json.toString(), MotionVideoData.class);
                                if (videoData.getIsEvaluation().equals("1")) {
                                    evaluated = true;
                                }
                                coverImage.setVisibility(View.VISIBLE);  //显示封面
                                coverImage.setImageUrl(videoData.getCover(), App.imageLoader);  //加载封面图
                                if (!fullscreen) {
                                    mediaController.showPlayPrompt();
                                    mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            playVideo(videoData.getVideocode(), videoData.getTitle());
                                            mediaController.hideFlowText();
                                        }
                                    });
                                } else {
                                    playVideo(videoData.getVideocode(), videoData.getTitle());
                                }
                                if (pagerAdapter == null) {
                                    pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
                                    viewPager.setAdapter(pagerAdapter);
                                }

                                // Here the catalog update runs after the adapter check, the
                                // reverse of the order in requestKnowPointDetail.
                                if (refreshCardOnLoad)
                                    ((ClassScheduleCardFragment) fragments.get(1)).adapter.setCurrentKpid(vid);

                            } else if (errorCode == 10003) {//未签协议
                                showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                                        new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int position,
                                                          View dialogView) {
                                                context.startActivity(new Intent(context, AgreementDetailsActivity.class)
                                                        .putExtra("courseid", courseId)
                                                        .putExtra("from", false));
                                            }
                                        }, "返 回", new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(int position, View dialogView) {
                                                App.finishOfClass(PlayCourseScheduleActivity.class);
                                            }
                                        }, true);
                            } else {
                                showAlert(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                mediaController.showRetryPrompt();
                mediaController.setFlowTextOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mediaController.hideFlowText();
                        requestVideoCode(courseId, moduleType, vid);
                    }
                });
            }
        });
    }


    // 播放视频
    private void playVideo(final String videoId, final String videoTitle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(videoId)) {
                    // Marks that a video was started, so onResume knows to hide the play button.
                    videoStarted = true;
                    // The resume point comes from reportTask in seconds and is converted to
                    // milliseconds, for example 75 becomes 75000. If nothing has been reported
                    // yet, it is -1 and passes -1000.
                    videoView.setVideoLastPostion(playPositionSeconds * 1000);
                    videoView.play(videoId, videoTitle);
                }
            }


        });
        // Runs even when videoId is empty, in which case the posted task does nothing.
        videoView.startPlayback();
    }

    @Override
    public void onPlayStateChanged(boolean fullscreen, boolean lockOrientation) {
        this.fullscreen = fullscreen;
        this.lockOrientation = lockOrientation;
        if (fullscreen) {  //全屏
            if (videoData == null || videoView == null)
                return;
            mediaController.hideFlowText();
            playVideo(videoData.getVideocode(), videoData.getTitle());
        }
    }

    @Override
    public void onShareClicked(boolean fullscreen) {
        // Passes the player's download URL, the joined share title, the current kpid and module,
        // and a fixed label to the buy helper.
        CourseBuyHelper.handleDownload(this, fullscreen, videoView.getTag().getDownloadUrl(), getShareTitle(), knowPointId, moduleType, "选课", true);
    }


    /**********************************************
     * 周期任务
     *******************************************************/
    private TimerTask reportTask = new TimerTask() {
        public void run() {
            if (videoView == null)
                return;
            if (videoView.getCurrentPosition() > 0) {
                //记录播放到多少秒
                playPositionSeconds = videoView.getCurrentPosition() / 1000;
            }
            // Nothing is reported before the first full second of playback, or when there is no
            // starting kpid.
            if (TextUtils.isEmpty(recordKpId) || playPositionSeconds < 1)
                return;
            watchRecord.reportPosition(recordKpId, String.valueOf(playPositionSeconds), moduleType, videoView.getTitle(), courseId);

        }
    };

    /**
     * Logs a watch event for the starting kpid and current module on every tick, whether or not
     * the video is playing.
     */
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(recordKpId))
                return;

            logRecord.reportVideoWatch(recordKpId, moduleType);

        }
    };


    /**
     * 监听视频播放完成
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer arg0) {
        }
    };

    /**
     * Holds playback at its first frame until the user taps the play button. If the player is not
     * playing yet, the check repeats every 100 ms until it is; the loop only ends there or when
     * onDestroy clears the handler.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            // 监听视频播放开始
            if (mp.isPlaying()){
                videoView.pausePlayback();
                playButton.setVisibility(View.VISIBLE);
            }else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 监听视频播放开始
                        if (mp.isPlaying()){
                            videoView.pausePlayback();
                            playButton.setVisibility(View.VISIBLE);
                        }else{
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }

        }
    };


    //可以播放时隐藏播放按钮和封面
    @Override
    public void onNetworkChanged(boolean canPlay) {
        // A false value leaves the button and cover as they are.
        if (canPlay) {
            playButton.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScaleChanged(boolean isOriginalSize) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both reporters back on if something disabled them; this class never disables them
        // itself.
        if (logRecord != null && !logRecord.getEnabled()) {
            logRecord.setEnabled(true);
        }
        if (watchRecord != null && !watchRecord.getEnabled()) {
            watchRecord.setEnabled(true);
        }
        // videoView is set in initFields during onCreate, so this check only matters if onResume
        // runs without it.
        if (videoView != null)
            videoView.resumePlayback(1);
        if (playbackTimer != null) {
            playbackTimer.start();
        }
        // After a video has started, coming back to this screen does not show the play button
        // again.
        if (videoStarted && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the reporters stops both timer tasks. Clearing the handler also ends the 100
        // ms polling in preparedListener and any pending play task.
        super.onDestroy();
        if (logRecord != null) {
            logRecord.cancel();
        }
        if (watchRecord != null) {
            watchRecord.cancel();
        }
        if (playbackTimer != null)
            playbackTimer.stop();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves fullscreen. It closes the screen only when both flags are set;
        // leaveAllowed starts true, so in practice evaluated decides, and otherwise the evaluation
        // dialog appears.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        } else {
            if (videoView != null) {
                if (leaveAllowed && evaluated) {
                    videoView.stopPlayback(true);
                    super.onBackPressed();
                } else {
                    showEvaluateDialog();
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Both dialog buttons set the flags before calling onBackPressed, so that second call stops
     * playback and finishes instead of showing the dialog again.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The no-title feature is requested before setContentView below; Android requires window
        // features to be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(0);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the full screen width and is only as tall as its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveAllowed = true;
                evaluated = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                leaveAllowed = true;
                evaluated = true;

                // Opens the evaluation screen for the current module and kpid, then closes this
                // one through onBackPressed.
                Intent i = new Intent(PlayCourseScheduleActivity.this, VideoEvaluationActivity.class);
                i.putExtra("module", moduleType);
                i.putExtra("videoid", knowPointId);
                startActivity(i);

                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }


}
