/*
 * Runs a paged question session over the paper held in App, in practice, exam or analysis mode as
 * chosen by the launching intent. onCreate reads the intent and the stored paper, restores earlier
 * right/wrong counts, and builds one QuestionFragmentNew per question inside a ViewPager. Leaving
 * a page, reaching the last page or committing saves the current answer and its seconds to the
 * server. Collecting, error reports and paper submission also go through requestData with integer
 * tags, and handleJsonResponse, onRequestError and onErrorCode decode those tags, often handing
 * the follow-up work to the Handler. A one-second ticker counts used time, and an idle runnable
 * stops it and shows the timer dialog after a stretch without a finger-up touch.
 */
package com.prisavan.question;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.utils.KeyboardUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.RemainderReminder;
import com.prisavan.utils.StudyLogger;
import com.prisavan.utils.TryLoginDialog;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import adapter.AnswerGridAdapter;

import org.json.JSONObject;

import app.pager.AnswerCardAdapter;
import app.pager.FragmentPageAdapter;
import app.prefs.PreferenceStore;

/**
 * Activity that owns the session state that its fragments and dialogs share: the current page, the
 * used time, the right/wrong counters and the static study mode. Many fields are public and are
 * read or set from outside this class, so their meaning must stay stable.
 */
public class QuestionAct extends BaseActivity implements View.OnClickListener {
    // 初始状态
    public enum StudyMode {
        /**
         * The static studyMode field below is overwritten by applyStudyMode in every onCreate, so
         * it is shared by all instances of this activity. It is also passed to AnswerCardAdapter
         * and read by the handler, the touch dispatch and the timing methods.
         */
        EnumStudyMode_Practice,//练习
        EnumStudyMode_Exam,//考试
        EnumStudyMode_Analysis// 解析
    }

    // 做题类型
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

    /**
     * Root layout whose window token onDestroy uses to hide the soft keyboard.
     */
    private View rootView;

    // controls
    public ViewPager viewPager;
    /**
     * Holds one QuestionFragmentNew per question, in question-list order, so a pager position, a
     * fragment index and a question index are the same number.
     */
    public ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;

    // page aware
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Index of the page being shown. During onPageSelected it still holds the page being left
     * while that page's answer is saved, and it takes the new position only afterwards.
     */
    public int currentIndex = 0;

    // 剩余时间
    public long wasteTime = 0, remainTime = 0, totalTime = 0; // 单位:秒
    /**
     * Set to currentIndex by saveAnswer and to a resume position by initViews, then sent as
     * lastqid with each saved answer and with submitPaper. A value of -1 means no position.
     */
    public int lastQid = -1;//上次做题id

    // 用户一定时间内没有操作
    private int idleTimeout = 601000;//考试中判断用户空闲状态的最短时间（单位毫秒）
    /**
     * While this is 0, timing is stopped and updateWasteTime returns at once. updateTiming sets it
     * to now when timing starts and back to 0 when timing stops.
     */
    private long pageStartTime = 0;//在该页面的开始时间，非解析模式下，在activity onResume时该变量会设为当前系统时间，用户做相应操作时该变量被刷新为当前时间

    // 保存题目是直接从hashmap里面取出答题情况，保证不重复
    private HashMap<String, Boolean> answeredMap;
    /**
     * answeredMap maps a qid to whether its last saved answer was right. saveAnswer keeps
     * rightCount plus wrongCount equal to the map's size, so re-answering a question moves one
     * count between the two instead of adding a second one. The map stays null until
     * initPreviousAnswers copies a non-empty App.flagMap or saveAnswer first runs.
     */
    private int rightCount = 0;
    private int wrongCount = 0;

    private String kpId;//知识点id
    private String typeTitle;//标题
    public String unitId;//课程的章节id
    public HomeSelectCourse.CourseListBean course;//课程
    public TestPaperNew paper;//试卷信息
    public String learnType;//做题类型  用在获取试卷或者保存答题卡的时候
    private String analysisMode;//做题模式 1:解析 2:模拟做卷 3:模拟考试
    public String isGone;//如果为gone，则从第一题开始且用时清零

    private AnswerCardAdapter answerCardAdapter;//答题卡适配器
    private AlertDialog errorDialog;//纠错对话框

    private TextView titleTv;//题目类型
    private CheckBox collectCheckBox;                       // 收藏按钮
    private TextView timeTv;//时间
    private ImageView timerImage;
    private ImageView setIcon;//设置图标
    private TextView commitTv;//交卷
    private RemainderReminder remainderReminder;//秒表定时器
    /**
     * Loaded from PreferenceStore in initData and written back by the switch in the settings
     * dialog.
     */
    public boolean autoMode = true;                        // 自动下一题
    /**
     * updateTiming starts the ticker and the idle check when this is true and stops both when it
     * is false.
     */
    public boolean timing = true;//是否开始底部的秒表计时
    /**
     * Overwritten by every submitPaper call. The SUBMIT_PAPER handler reads it to choose between
     * opening the report screen and simply finishing.
     */
    public boolean submitted = true;//是否已经提交
    /**
     * While true, resumeTimer does nothing, so onResume cannot restart timing behind an open timer
     * dialog or after the exam time has run out.
     */
    public boolean timerPaused = false;//是否手动暂停
    private StudyLogger studyLogger;                    // 学习记录
    private TimerDialog timerDialog;

    private CheckBox checkOne;//纠错类型1
    private CheckBox checkTwo;//纠错类型2
    private CheckBox checkThree;//纠错类型3
    private CheckBox checkFour;//纠错类型4

    private CheckBox checkFive;//纠错范围1
    private CheckBox checkSix;//纠错范围2
    private CheckBox checkSeven;//纠错范围3
    private CheckBox checkEight;//纠错范围4
    private Button commitBtn;
    private EditText answerEdit;
    private TextView lengthTv;

    private String answerText;//用户输入的纠错文字
    private String errorType;//用户选择的纠错类型
    private String errorRange;//用户选择的纠错题目范围
    private AlertDialog answerCardDialog;//答题卡对话框
    /**
     * Filled on a tag-98 success with the qid of the question that is current when the response
     * arrives.
     */
    private ArrayList<String> removedQids = new ArrayList<String>();//移除错题成功的试题编号
    /**
     * Set by the checkbox handlers and the text watcher of the correction dialog. The dialog's
     * commit button submits only while this is true.
     */
    private boolean commitEnabled;//是否能提交

    /**
     * Message codes for the Handler. They are separate from the request tags given to requestData.
     */
    private static final int TIME_UPDATE = 0;
    private static final int COLLECT_UPDATE = 1;
    private static final int COLLECT_FAILED = 2;
    private static final int SUBMIT_PAPER = 3;

    // 使用定时器任务来收集学习记录
    private TimerTask idleTask = new TimerTask() {
        // Task handed to StudyLogger.schedule. Each run reports the paper, question, knowledge
        // point and unit of the current page, and it skips the report when there is no paper or
        // the question's details have not loaded. For a composite question it reports the
        // sub-question at getCurSubQuestionIndex rather than the parent.
        @Override
        public void run() {
            if (paper == null) {
                return;
            }
            String learnType = QuestionAct.this.learnType;//做题类型
            QuestionNew qn = paper.getQuestionList().get(currentIndex);
            if (!qn.isHasLoadDetail()) {
                return;
            }
            if (qn.getSubquestionList().size() > 0) {
                qn = qn.getSubquestionList().get(qn.getCurSubQuestionIndex());
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("paperid", paper.getPaperid());
            map.put("questionid", qn.getQid());
            map.put("knowpointid", qn.getKnowcontent());
            map.put("unitid", unitId);
            studyLogger.setCourse(course);
            studyLogger.reportPractice(map, learnType);
        }
    };
    /**
     * The Handler is built during construction, so its messages run on the main looper. UI changes
     * caused by the ticker and by network callbacks are made here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_UPDATE://剩余时间
                    // wasteTime grows by one per tick, and remainTime is worked out again on every
                    // tick instead of being counted down. In exam mode, when it falls below one
                    // second, timing stops with timerPaused set so that resumes stay blocked, and
                    // the paper is submitted as finished. For example, totalTime 7200 with
                    // wasteTime 7200 gives 0 and submits.
                    remainTime = totalTime - wasteTime;
                    timeTv.setText(formatTime(remainTime));
                    if (studyMode == StudyMode.EnumStudyMode_Exam && remainTime < 1) {
                        timerPaused = true;
                        pauseTimer();
                        CustomToast.makeText(context, "已超过答题时间", Toast.LENGTH_LONG, "").show();
                        submitted = true;
                        submitPaper(true);
                    }
                    break;
                case COLLECT_UPDATE://收藏状态修改成功
                    // msg.obj is the question index decoded from the 200000 tag band. A composite
                    // question keeps its collect state on its first sub-question, the same one
                    // refreshCollectState reads. The stored state flips only here, after the
                    // server accepts the change: "1" becomes "0", and any other value becomes "1".
                    int index = (int) msg.obj;
                    QuestionNew qn = paper.getQuestionList().get(index);
                    if (qn.getSubquestionList().size() > 0) {
                        qn = qn.getSubquestionList().get(0);
                    }
                    if (qn.getCollectstate().equals("1")) {//原有状态为已收藏,则改为未收藏
                        qn.setCollectstate("0");
                        LogUtil.debug(className, "用户取消收藏保存成功！  试题为第" + (index + 1) + "题");
                        CustomToast.makeText(context, "取消收藏成功", Toast.LENGTH_LONG, "").show();
                    } else {
                        qn.setCollectstate("1");
                        LogUtil.debug(className, "用户添加收藏保存成功！  试题为第" + (index + 1) + "题");
                        CustomToast.makeText(context, "收藏成功", Toast.LENGTH_LONG, "").show();
                    }
                    break;
                case COLLECT_FAILED://收藏失败
                    // After a failure the stored state is unchanged, so "1" means the failed
                    // request was trying to remove the question from collections.
                    // refreshCollectState then sets the checkbox back to the stored state of the
                    // current page.
                    int index2 = (int) msg.obj;
                    QuestionNew qn2 = paper.getQuestionList().get(index2);
                    if (qn2.getSubquestionList().size() > 0) {
                        qn2 = qn2.getSubquestionList().get(0);
                    }
                    if (qn2.getCollectstate().equals("1")) {
                        CustomToast.makeText(context, "第" + (index2 + 1) + "题取消收藏失败", Toast.LENGTH_LONG, "").show();
                    } else {
                        CustomToast.makeText(context, "第" + (index2 + 1) + "题添加收藏失败", Toast.LENGTH_LONG, "").show();
                    }
                    refreshCollectState();
                    break;
                case SUBMIT_PAPER:
                    // submitted is true after a finished submission (state 1), which opens
                    // ReportActNew with the paper and session keys. It is false after a temporary
                    // exit (state 2, from a back press), which only finishes.
                    if (submitted) {
                        paper.getStudyedSubjectQuestions();
                        Intent intent = new Intent(QuestionAct.this, ReportActNew.class);
                        intent.putExtra("reportPaperId", paper.getPaperid());
                        intent.putExtra("learnType", paper.getLearnType());
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("courseid", course.getId());
                        intent.putExtra("kpId", kpId);
                        intent.putExtra("isAnalysisMode", analysisMode);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };
    // 底部计时定时器，时间钟表刷新
    private Runnable timeTicker = new Runnable() {
        // Adds one second per run and posts itself again one second later, so it keeps ticking
        // until updateTiming or onDestroy removes it.
        @Override
        public void run() {
            wasteTime++;
            handler.sendEmptyMessage(TIME_UPDATE);
            handler.postDelayed(this, 1000);
        }
    };
    // 点击屏幕累计计时达到指定时间
    private Runnable idleRunnable = new Runnable() {
        // Runs idleTimeout after the last finger-up. It marks the pause as manual so resumeTimer
        // stays blocked until the timer dialog is dismissed, and showTimerDialog opens that dialog
        // with the used time.
        @Override
        public void run() {
            timerPaused = true;
            showTimerDialog();
            pauseOrResume(true);
        }
    };

    /**
     * 时间显示格式化
     */
    private String formatTime(long time) {
        // Turns seconds into a display string. Values under one hour give mm:ss, so 125 gives
        // "02:05". Otherwise it gives hh:mm:ss: for 3725, hour is 1, min is 62 % 60 = 2 and second
        // is 3725 − 3600 − 120 = 5, giving "01:02:05".
        int totalSec = (int) time;
        // Zero or negative time, such as remainTime after an overrun, is shown as 00:00.
        if (totalSec <= 0) {
            return "00:00";
        }

        if (totalSec / 60 < 60) {
            int min = totalSec / 60;
            int second = totalSec % 60;
            return padZero(min) + ":" + padZero(second);
        } else {//当大于99:59:59的时候仅显示到秒单位，即显示99:59:59
            int hour = totalSec / 60 / 60;
            // More than 99 hours (360000 seconds or more) is shown capped as 99:59:59.
            if (hour > 99) {
                return "99:59:59";
            }
            int min = totalSec / 60 % 60;
            int second = totalSec - hour * 3600 - min * 60;
            StringBuilder builder = new StringBuilder();
            builder.append(padZero(hour)).append(":").append(padZero(min)).append(":").append(padZero(second));
            return builder.toString();
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07". Values of 10 and above, and negative
     * values, are printed unchanged.
     */
    private String padZero(int num) {
        StringBuilder builder = new StringBuilder();
        if (num >= 0 && num < 10) {
            builder.append("0").append(Integer.toString(num));
        } else {
            builder.append(num);
        }
        return builder.toString();
    }

    /**
     * Outside analysis mode, every touch cancels the pending idle check. A finger-up then either
     * closes an open timer dialog and resumes timing, or arms the idle check again for another
     * idleTimeout. The event is always passed on to the normal dispatch afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (studyMode != StudyMode.EnumStudyMode_Analysis)handler.removeCallbacks(idleRunnable);
                break;
            // Case labels match by value, so placing default before ACTION_UP does not change
            // which branch an event takes.
            default:
                if (studyMode != StudyMode.EnumStudyMode_Analysis)handler.removeCallbacks(idleRunnable);
                break;
            case MotionEvent.ACTION_UP:
                if (studyMode == StudyMode.EnumStudyMode_Analysis)break;

                handler.removeCallbacks(idleRunnable);
                boolean handled = false;
                // 点击有效区域内取消
                if (timerDialog != null && timerDialog.isShowing()) {
                    // A finger-up while the timer dialog shows counts as the tap that closes it.
                    // timerPaused is cleared first so that resumeTimer, reached from both the
                    // dismiss listener and pauseOrResume, can restart timing.
                    timerPaused = false;
                    timerDialog.dismiss();
                    pauseOrResume(false);
                    handled = true;
                }
                if (!handled) {
                    handler.postDelayed(idleRunnable, idleTimeout);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * The order of calls matters. initData sets paper, learnType and studyMode, which initViews
     * reads. initPreviousAnswers must seed the counters before initViews, because setCurrentItem
     * there can fire onPageSelected and reach saveAnswer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnew);
        rootView = findViewById(R.id.activity_question_layout);
        initData();//初始化数据
        initPreviousAnswers();
        initViews();//初始化视图
        initRemainder();//设置剩余时间定时器
    }
    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    /**
     * The reminder starts enabled. pauseTimer and resumeTimer stop and start it together with the
     * ticker.
     */
    private void initRemainder() {
        // 时间提醒
        remainderReminder = new RemainderReminder(QuestionAct.this,learnType);
        remainderReminder.setEnabled(true);
    }

    /**
     * Starts or stops both the ticker and the idle check. On stop, the seconds spent on the
     * current page are first credited to its question without resetting the start. pageStartTime
     * is then zeroed, so later updateWasteTime calls do nothing until timing restarts.
     */
    private void updateTiming() {
        if (timing) {
            handler.postDelayed(timeTicker, 1000);
            handler.postDelayed(idleRunnable, idleTimeout);
            pageStartTime = System.currentTimeMillis();
        } else {
            handler.removeCallbacks(timeTicker);
            handler.removeCallbacks(idleRunnable);
            updateWasteTime(false);
            pageStartTime = 0;
        }
    }

    /**
     * Builds the dialog once and reuses it. Its show listener pauses timing, and its dismiss
     * listener clears timerPaused and resumes. Each call toggles the dialog: it shows with the
     * current used time when timing runs and the dialog is hidden, and otherwise it is dismissed.
     */
    private void showTimerDialog() {
        if (timerDialog == null) {
            timerDialog = new TimerDialog(context);
            timerDialog.setTime(formatTime(wasteTime));
            timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    timerPaused = false;
                    resumeTimer();
                }
            });
            timerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    pauseTimer();
                }
            });
        }

        if (timing && !timerDialog.isShowing()) {
            timerDialog.setTime(formatTime(wasteTime));
            timerDialog.show();
        } else {
            timerDialog.dismiss();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // autoMode is read before the pages exist, so fragments see the stored choice from the
        // start.
        autoMode = PreferenceStore.getInstance().isAuto(this);
        Intent intent = getIntent();
        fragmentManager = getSupportFragmentManager();
        paper = App.getInstance().testPaper;//获取试题信息
        // An absent or empty courseid falls back to App.selectedCourse. Otherwise a new bean
        // holding only the id is built, so only getId can be relied on later.
        if (intent.getStringExtra("courseid") == null||intent.getStringExtra("courseid").equals("")) {
            course = App.getInstance().selectedCourse;//获取课程信息
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(intent.getStringExtra("courseid"));
        }
        learnType = intent.getStringExtra("learnType");//做题类型
        typeTitle = intent.getStringExtra("typetitle");//标题
        kpId = intent.getStringExtra("kpId");
        unitId = intent.getStringExtra("unitid");//课程的章节id
        // An absent isGone extra becomes "", so the later "gone" checks never see null.
        isGone = intent.getStringExtra("isGone")==null?"":intent.getStringExtra("isGone");
        if (paper != null) paper.setLearnType(learnType);
        analysisMode = intent.getStringExtra("isAnalysisMode");//考试模式

        // Must run after setContentView, because applyStudyMode changes the visibility of a view
        // in this layout. The extra must be present: a switch on a null String throws
        // NullPointerException.
        applyStudyMode(analysisMode);
        // 总时长以及时间提醒

        if (paper != null) {
            // "gone" restarts the used time at zero, and otherwise the paper's saved wastetime
            // carries on. totalTime is fixed at 7200 seconds, so a saved 1800 leaves a remainTime
            // of 5400.
            if ("gone".equals(isGone)) {
                wasteTime = 0;
            } else {
                wasteTime = paper.getWastetime();//已用的做题时间
            }
            totalTime = 7200;
            remainTime = totalTime - wasteTime;//剩余的做题时间

        }
        studyLogger = new StudyLogger(context);
        // idleTask keeps running on the logger's schedule until onDestroy cancels it. onPause and
        // onResume only switch the logger's enabled flag.
        studyLogger.schedule(idleTask);

    }

    /**
     * 初始化答题情况，跟退出之前保持一样
     */
    private void initPreviousAnswers() {
        // Restores the counts from before an earlier exit. App.counter is the right count and the
        // rest of App.flagMap is wrong, so 10 entries with a counter of 7 give 3 wrong. The
        // entries are copied into a new map, so saveAnswer's later changes do not alter
        // App.flagMap. An empty flagMap leaves answeredMap null.
        if (App.flagMap.size() > 0) {
            answeredMap = new HashMap<>();
            answeredMap.putAll(App.flagMap);
            rightCount = App.counter;
            wrongCount = answeredMap.size() - rightCount;
        }
    }

    /**
     * Builds the pages, wires the pager listener and the header controls, picks the start page and
     * shows the first-use guide once.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        int count = 0;
        if (paper != null) {
            count = paper.getQuestionList().size();
        }
        // ---------------------------------------
        fragments = new ArrayList<Fragment>();
        // With no paper or an empty question list, the pager gets no pages.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                QuestionFragmentNew f = QuestionFragmentNew.newInstance(i);
                f.setQuestion(paper.getQuestionList().get(i));
                fragments.add(f);
            }
        }
        FragmentPageAdapter fgPageAdp = new FragmentPageAdapter(fragmentManager, fragments);
        viewPager.setAdapter(fgPageAdp);
        // ---------------------------------------
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {//用户滑动到的题目的index
                KeyboardUtils.hideKeyboard(context);//隐藏软键盘
                // 做题切换做题时保存用户做题答案
                if (studyMode != StudyMode.EnumStudyMode_Analysis) {//保存做题结果
                    if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
                        updateWasteTime(true);
                        saveAnswer();
                    }
                }
                // If timing was stopped (start of 0), the clock for the new page starts now.
                // Otherwise the elapsed time is credited to the page being left.
                if (pageStartTime != 0) {
                    updateWasteTime(true);
                } else {
                    pageStartTime = System.currentTimeMillis();
                }
                // Assigned only after the saves above, which read currentIndex.
                currentIndex = position;
                refreshCollectState();

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag that ends back at IDLE while on the final page means the user tried to
                // swipe past the end. The last question is saved as on a page change, and then the
                // answer card opens.
                if (state == ViewPager.SCROLL_STATE_IDLE && scrollState == ViewPager.SCROLL_STATE_DRAGGING && (paper.getQuestionList().size() - 1) == currentIndex) {//滑动到最后一页
                    KeyboardUtils.hideKeyboard(context);//隐藏软键盘
                    if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                        if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {
                            updateWasteTime(true);
                            saveAnswer();
                        }
                    }
                    if (pageStartTime != 0) {
                        updateWasteTime(true);
                    } else {
                        pageStartTime = System.currentTimeMillis();
                    }
                    showAnswerCard();
                }
                // Recorded on every change, so the next call can tell whether the previous state
                // was DRAGGING.
                scrollState = state;
            }
        });
        // ---------------------------------------
        titleTv = (TextView) findViewById(R.id.moduleTitle);
        titleTv.setText(typeTitle);//题目模块/标题

        // 收藏按钮
        collectCheckBox = (CheckBox) findViewById(R.id.title_collect_btn);
        timeTv = (TextView) findViewById(R.id.lbl_time);
        timerImage = (ImageView) findViewById(R.id.id_timer_image);
        setIcon = (ImageView) findViewById(R.id.id_set);
        setIcon.setOnClickListener(this);

        commitTv = (TextView) findViewById(R.id.id_commit_answer);
        commitTv.setOnClickListener(this);
        // learnType must parse as an int, or parseInt throws NumberFormatException. For these four
        // values the button reads 交卷 and the timer area id_rl_three is shown.
        if (Integer.parseInt(learnType) == 294 || Integer.parseInt(learnType) == 11 || Integer.parseInt(learnType) == 5 || Integer.parseInt(learnType) == 154) {
            commitTv.setText("交卷");
            LinearLayout id_rl_three = (LinearLayout) findViewById(R.id.id_rl_three);
            id_rl_three.setVisibility(View.VISIBLE);
        } else {
            commitTv.setText("提交");
        }


        // The commit button is visible only in exam mode.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            commitTv.setVisibility(View.GONE);
        } else if (studyMode == StudyMode.EnumStudyMode_Exam) {
            commitTv.setVisibility(View.VISIBLE);
        } else {
            commitTv.setVisibility(View.GONE);
        }

        findViewById(R.id.title_bar_back).setOnClickListener(this);
        // A click on id_rl_three goes to onClick, which toggles the timer dialog.
        findViewById(R.id.id_rl_three).setOnClickListener(this);
        findViewById(R.id.id_error_correction).setOnClickListener(this);
        findViewById(R.id.id_answer_card).setOnClickListener(this);
        collectCheckBox.setOnClickListener(this);
        // The paper's own lastqid is used when it is greater than 0 and smaller than the number of
        // pages. Otherwise the position is worked out from the answer states.
        if (paper != null) {
            int _lastqid = paper.getLastqid();
            if (_lastqid > 0 && _lastqid <fragments.size()) {
                lastQid = _lastqid;
            } else if(paper.getQuestionList() != null && paper.getQuestionList().size()>0){//判断做完了多少道题，从而确定去做第几道题
                // If the first question's isRight is not "0", it was answered, so the scan finds
                // the first unanswered question, or the first composite question with an
                // unanswered sub-question. lastQid becomes the index before it: states "1","2","0"
                // give 1. Reaching the last question without a match gives size − 2. A first
                // question still at "0" gives 0.
                if (!"0".equals(paper.getQuestionList().get(0).isRight())) {//第一题不为0表示做过了，不从第一题开始，而是定位到最后做过的一道题
                    for (int i = 0; i < paper.getQuestionList().size(); i++) {
                        boolean isDone = false;
                        if (paper.getQuestionList().get(i).getStruct() == 2) {//为二级结构
                            for (int j = 0; j < paper.getQuestionList().get(i).getSubquestionList().size(); j++) {
                                if ("0".equals(paper.getQuestionList().get(i).getSubquestionList().get(j).isRight())) {//当这个小题为未做是才为true
                                    lastQid = i - 1;//确定当前完成所有小题的题目位置
                                    isDone = true;
                                    break;
                                }
                            }
                        } else if ("0".equals(paper.getQuestionList().get(i).isRight())) {//当这个小题为未做是才为true
                            lastQid = i - 1;
                            break;
                        }
                        if (i == paper.getQuestionList().size() - 1){
                            lastQid = i-1;
                            break;
                        }
                        if (isDone) break;
                    }
                }else {
                    lastQid = 0;
                }
            }
        }

        // Analysis mode opens at question_index from the launching intent. learnType "133" always
        // opens on page 0, and the other types open on lastQid when it is a valid page.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            jumpToQuestion(getIntent());
        } else {
            if (learnType.equals("133")) {
                viewPager.setCurrentItem(0);
            } else {
                if (lastQid >= 0 && lastQid < fragments.size()) viewPager.setCurrentItem(lastQid);
            }
        }

        // 首次使用引导
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The guide shows on first use only, because the flag is written false right after it is
        // shown.
        if (sp.getBoolean("showGuide", true)) {
            GuideDialog dlg = new GuideDialog(this);
            dlg.show();
            sp.edit().putBoolean("showGuide", false).apply();
        }
        // Runs last, so "gone" forces page 0 over any start page chosen above.
        if ("gone".equals(isGone)){
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 点击做题的模式
     */
    public void applyStudyMode(String mode) {//analysisMode
        // "1" gives analysis and hides id_rl_two, and "2" gives practice and shows it. "3" and
        // every other value give exam and leave id_rl_two as it is.
        switch (mode) {
            case "1"://解析做卷
                studyMode = StudyMode.EnumStudyMode_Analysis;
                findViewById(R.id.id_rl_two).setVisibility(View.GONE);
                break;
            case "2"://模拟做卷
                studyMode = StudyMode.EnumStudyMode_Practice;
                findViewById(R.id.id_rl_two).setVisibility(View.VISIBLE);
                break;
            case "3"://模拟考试
                studyMode = StudyMode.EnumStudyMode_Exam;
                break;
            default:
                studyMode = StudyMode.EnumStudyMode_Exam;
        }
    }

    /**
     * 刷新收藏状态
     */
    public void refreshCollectState() {
        // For a composite question the state is read from its first sub-question. A null state
        // shows the checkbox unchecked.
        QuestionNew qn = paper.getQuestionList().get(currentIndex);
        if (qn.getSubquestionList().size() > 0) {
            qn = qn.getSubquestionList().get(0);
        }
        if (qn.getCollectstate() == null) {
            collectCheckBox.setChecked(false);
        } else {
            collectCheckBox.setChecked("1".equals(qn.getCollectstate()));
        }
    }

    /**
     * 收藏或取消收藏当前题
     */
    private void onCollectClick() {
        // A tap has already toggled the checkbox. With a null stored state the checkbox is only
        // resynced and no request is made. Otherwise the request asks for the opposite of the
        // stored state, which changes only when COLLECT_UPDATE arrives.
        QuestionNew qn = paper.getQuestionList().get(currentIndex);
        if (qn.getSubquestionList().size() > 0) {
            qn = qn.getSubquestionList().get(0);
        }
        if (qn.getCollectstate() == null) {
            refreshCollectState();
        } else {
            collectQuestion(!"1".equals(qn.getCollectstate()));
        }
    }

    /**
     * Returns without a request when there is no course. The qid sent is that of the top-level
     * question even when the state is kept on a sub-question. The tag is 200000 + currentIndex, so
     * page 4 gives 200004, and handleJsonResponse subtracts 200000 to get back 4.
     */
    private void collectQuestion(boolean collected) {//收藏试题或者取消收藏
        if (course == null) {
            return;
        }
        QuestionNew qn = paper.getQuestionList().get(currentIndex);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("courseid", course.getId());
        map.put("unitid", unitId);
        map.put("qid", qn.getQid());
        map.put("type", learnType);
        map.put("state", collected ? "1" : "0");
        requestData(App.apiBaseUrl + "/study/collectQuestion", map, 200000 + currentIndex, false, false, "");
    }

    /**
     * 提交试卷 调用后跳转到report页面
     */
    public void submitPaper(Boolean isSubmit) {
        // The choice is stored in submitted for the SUBMIT_PAPER handler, which runs after a
        // tag-99 success. On a failure the screen stays open and shows a toast instead.
        submitted = isSubmit;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("paperid", paper.getPaperid());
        if (isSubmit) {
            map.put("state", "1");//state=1表示用户完全完成考试状态
        } else {
            map.put("state", "2");//state=2表示用户暂时退出考试状态
        }
        map.put("type", learnType);
        map.put("wastetime", String.valueOf(wasteTime));
        map.put("lastqid", String.valueOf(lastQid));
        requestData(App.apiBaseUrl + "/study/handinpaper", map, 99, "");
    }

    /**
     * 保存答题信息（答案、答题状态）
     */
    public void saveAnswer() {
        // Set even when the "@" check below returns without saving.
        lastQid = currentIndex;
        QuestionNew qn = paper.getQuestionList().get(currentIndex);
        final int subQuestionIndex = qn.getCurSubQuestionIndex();
        // For a composite question the sub-question at its current sub index is saved. An index
        // out of range falls back to the parent question.
        if (qn.getSubquestionList().size() > 0 && subQuestionIndex < qn.getSubquestionList().size()) {
            qn = qn.getSubquestionList().get(subQuestionIndex);
        }
        // "@" marks a skipped answer, so nothing is counted or sent.
        if (TextUtils.equals(qn.getUserAnswerTxt(), "@")) {
            return;//不选
        }
        if (answeredMap != null) {
            boolean done = false;
            // Both "1" and "3" count as right. The analysis grid shows "3" as not supported for
            // scoring.
            boolean right = "1".equals(qn.isRight()) || "3".equals(qn.isRight());
            Iterator<String> iterator = answeredMap.keySet().iterator();
            // The loop has the same effect as answeredMap.containsKey(qn.getQid()).
            while (iterator.hasNext()) {
                String qid = iterator.next();
                if (qid.equals(qn.getQid())) {
                    done = true;
                    break;
                }
            }
            // For a new qid, one counter goes up. For a known qid the counters move only when the
            // result changes: right then wrong moves one from rightCount to wrongCount, for
            // example 5/2 to 4/3. An unchanged result leaves both counters as they are.
            if (!done) {
                if (right)
                    rightCount++;
                else
                    wrongCount++;
                answeredMap.put(qn.getQid(), right);
            } else {
                if (answeredMap.get(qn.getQid())) {
                    if (!right) {
                        rightCount--;
                        wrongCount++;
                        answeredMap.put(qn.getQid(), right);
                    }
                } else {
                    if (right) {
                        rightCount++;
                        wrongCount--;
                        answeredMap.put(qn.getQid(), right);
                    }
                }
            }
        } else {
            // The first save creates the map, and it starts counting with this answer.
            answeredMap = new HashMap<String, Boolean>();
            boolean right = false;
            if ("1".equals(qn.isRight()) || "3".equals(qn.isRight())) {
                rightCount++;
                right = true;
            } else {
                wrongCount++;
            }
            answeredMap.put(qn.getQid(), right);
        }
        // 保存做题到服务器
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("paperid", paper.getPaperid());
        map.put("qid", qn.getQid());
        map.put("courseid", course.getId());
        map.put("wastetime", qn.getQwastetime());
        map.put("useranswer", qn.getUseranswer());//回答的答案
        map.put("letter", qn.getUserAnswerTxt());
        map.put("isright", qn.isRight());
        map.put("totalwastetime", wasteTime + "");
        map.put("kaoqi", paper.getKaoqi());
        map.put("type", learnType);
        map.put("unitid", unitId);
        map.put("suff", paper.getSuff());
        map.put("lastqid", String.valueOf(lastQid));
        map.put("rightnum", rightCount + "");
        map.put("wrongnum", wrongCount + "");
        // The tag packs both indexes as 100000 + index × 100 + subIndex, so question 3, sub 2
        // gives 100302. The packing can be undone only while subIndex is below 100, and it stays
        // below the 200000 collect band only while the index is below 1000.
        requestData(App.apiBaseUrl + "/study/saveanswerinfo", map, 100000 + currentIndex * 100 + subQuestionIndex, false, true, "");
    }

    /**
     * 保存答案失败，重置此题答案
     */
    private void onSaveAnswerFailed(int tag) {
        // The tag arrives without its 100000 offset, so 302 gives question 3, sub-question 2.
        // Clearing the user answer makes the question look unanswered again so it can be redone.
        // For a question with no sub-questions the sub index is ignored.
        int index = tag / 100;
        int subIndex = tag % 100;

        QuestionNew qn = paper.getQuestionList().get(index);
        if (qn.getSubquestionList().size() > 0) {
            qn.getSubquestionList().get(subIndex).setUseranswer(null);
            CustomToast.makeText(context, "您第" + (index + 1) + "题的第"+(subIndex+1)+"小题答案保存失败！请重做！", Toast.LENGTH_LONG, "").show();
            LogUtil.debug(className, "用户答案保存失败！  答案试题为第" + (index + 1) + "题  第" + (subIndex + 1)
                    + "小题");
        } else {
            qn.setUseranswer(null);
            CustomToast.makeText(context, "您第" + (index + 1) + "题答案保存失败！请重做！", Toast.LENGTH_LONG, "").show();
            LogUtil.debug(className, "用户答案保存失败！  答案试题为第" + (index + 1) + "题");
        }
    }

    /**
     * 更新做题时间
     *
     * @param reset 为true时把开始时间更新为当前时间
     */
    public void updateWasteTime(boolean reset) {
        // Zero means timing is stopped, so no time is credited.
        if (pageStartTime == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // A reset moves the start to now, so the next call counts only the time after this one.
        // Without a reset, updateTiming zeroes the start itself right after this call.
        long delta = now - pageStartTime;
        if (reset) {
            pageStartTime = now;
        }
        // A zero or negative gap, as when the device clock is set back, is skipped.
        if (delta > 0) { // 考虑到亲手调系统时间
            QuestionNew qn = paper.getQuestionList().get(currentIndex);
            int subQuestionIndex = qn.getCurSubQuestionIndex();
            if (qn.getSubquestionList().size() > 0 && subQuestionIndex < qn.getSubquestionList().size()) {
                qn = qn.getSubquestionList().get(subQuestionIndex);
            }
            // The cast applies to delta before the division, and the result is cut to whole
            // seconds, so 2500 ms adds 2.
            int wasteTime = (int) delta / 1000;
            if (qn.getQwastetime() == null) {
                qn.setQwastetime("" + wasteTime);
                LogUtil.debug("mqz", "做题时间：" + "问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 " + wasteTime
                        + "秒");
            } else {
                // qwastetime must be a numeric string. A positive stored value is added to, so
                // "12" plus 3 gives "15". A stored zero or negative value is replaced by the new
                // seconds.
                int temp = Integer.valueOf(qn.getQwastetime());
                if (temp > 0) {
                    qn.setQwastetime("" + (temp + wasteTime));
                    LogUtil.debug("mqz", "做题时间：" + "问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 "
                            + temp + "+" + wasteTime + "秒");
                } else {
                    qn.setQwastetime("" + wasteTime);
                    LogUtil.debug("mqz", "做题时间：" + "问题" + (currentIndex + 1) + "  小题" + (subQuestionIndex + 1) + "  时间 " + wasteTime
                            + "秒");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                KeyboardUtils.hideKeyboard(context);//隐藏软键盘
                onBackPressed();
                break;
            case R.id.title_collect_btn://题目收藏按钮
                // Collecting goes ahead only when App.loggedFlag is false. Otherwise the login
                // dialog shows and the checkbox toggled by the tap is cleared.
                if (!App.loggedFlag) {//是否登录提示
                    onCollectClick();
                } else {
                    TryLoginDialog.show(context);
                    collectCheckBox.setChecked(false);
                }
                break;
            case R.id.id_set://设置按扭
                showSettingDialog(autoMode);
                break;
            case R.id.id_rl_three://计时器
                // Marking the pause as manual first means an opening dialog keeps timing stopped.
                // If the dialog was already open, its dismiss listener clears the flag and resumes
                // timing.
                timerPaused = true;
                showTimerDialog();
                break;
            case R.id.id_error_correction://纠错
                // The same App.loggedFlag rule as collecting decides whether the correction dialog
                // opens.
                if (!App.loggedFlag)
                    showErrorCorrectionDialog();
                else
                    TryLoginDialog.show(context);

                break;
            case R.id.id_answer_card://答题卡
                showAnswerCard();

                break;
            // The error-type group. onErrorTypeChecked keeps at most one box in this group
            // checked.
            case R.id.id_check_one://1错别字
            case R.id.id_check_two://2解析不匹配
            case R.id.id_check_three://3答案错误
            case R.id.id_check_four://4其他
                CheckBox checkBox1 = (CheckBox) v;
                onErrorTypeChecked(checkBox1, checkBox1.isChecked());
                break;
            // The error-range group. onRangeChecked keeps at most one box in this group checked.
            case R.id.id_check_five://5试题内容
            case R.id.id_check_six://6参考答案
            case R.id.id_check_seven://7解析
            case R.id.id_check_eight://8其他
                CheckBox checkBox2 = (CheckBox) v;
                onRangeChecked(checkBox2, checkBox2.isChecked());
                break;
            case R.id.id_commit://纠错提交
                // commitEnabled is kept by the checkbox handlers and the text watcher of the
                // correction dialog.
                if (commitEnabled) {
                    submitErrorCorrection();
                } else {
                    CustomToast.makeText(context, "请完善信息", Toast.LENGTH_SHORT, "").show();
                }

                break;
            case R.id.id_commit_answer://交卷
                onCommitAnswer();
                break;
            default:
                break;
        }
    }

    /**
     * Analysis mode never times, so pausing and resuming do nothing there.
     */
    private void pauseOrResume(boolean pause) {
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            return;
        }
        if (pause) {
            pauseTimer();
        } else {
            resumeTimer();
        }
    }

    /**
     * Stops the reminder, then updateTiming credits the current page's seconds and stops both
     * runnables.
     */
    private void pauseTimer() {
        if (remainderReminder != null) remainderReminder.stop();
        timing = false;
        // 非解析模式下更新计时
        if (studyMode != StudyMode.EnumStudyMode_Analysis) {
            updateTiming();
        }
    }

    /**
     * Does nothing while timerPaused is set, so only a cleared manual pause lets timing restart.
     */
    private void resumeTimer() {
        if (!timerPaused) {
            if (remainderReminder != null) remainderReminder.start();
            timing = true;
            // 非解析模式下更新计时
            if (studyMode != StudyMode.EnumStudyMode_Analysis) {
                updateTiming();
            }
        }
    }

    private void onCommitAnswer() {
        // In analysis there is nothing to submit, so committing just leaves the screen.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
            return;
        }
        // The current question is saved first, so its answer state counts in the check below.
        if (!TextUtils.isEmpty(paper.getQuestionList().get(currentIndex).getUseranswer())) {//当前题已作答则保存
            updateWasteTime(true);
            saveAnswer();
        }
        boolean allDone = true;
        // Any top-level question, or any sub-question of a composite one, with isRight "0" blocks
        // direct submission. The inner break leaves only the sub-question loop, but allDone is
        // already false by then.
        for (int i = 0; i < paper.getQuestionList().size(); i++) {//检查所有题目是否已经完成
            QuestionNew qn = paper.getQuestionList().get(i);
            if (qn.getStruct() == 2) {
                for (QuestionNew child : qn.getSubquestionList()) {
                    if ("0".equals(child.isRight())) {
                        allDone = false;
                        break;
                    }
                }
            } else {
                if ("0".equals(qn.isRight())) {
                    allDone = false;
                    break;
                }
            }
        }
        if (allDone) {
            submitDirectly();
        } else {
            confirmSubmit();
        }
    }

    /**
     * Analysis mode does nothing here. onCommitAnswer returns earlier in that mode.
     */
    private void submitDirectly() {
        if (studyMode == StudyMode.EnumStudyMode_Exam) {
            submitPaper(true);
        } else if (studyMode == StudyMode.EnumStudyMode_Practice) {
            submitPaper(true);
        }
    }

    /**
     * Asks before submitting with questions left unanswered. Cancel only dismisses the progress
     * view, and the paper stays open.
     */
    private void confirmSubmit() {
        if (studyMode == StudyMode.EnumStudyMode_Exam) {//模拟考试
            showCancelableTwoButtonDialog("确认提交", "检测到您还有未答的题目，确认提交？", "确认",
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View view) {
                            submitPaper(true);
                        }
                    },
                    "取消",
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View view) {
                            dismissProgress();
                        }
                    },
                    true);
        } else if (studyMode == StudyMode.EnumStudyMode_Practice) {//模拟做卷
            showCancelableTwoButtonDialog("是否提交？", "检测到您还有未答的题目，确认提交？", "提交",
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View view) {
                            submitPaper(true);
                        }
                    },
                    "取消",
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View view) {
                            dismissProgress();
                        }
                    },
                    true);
        }
    }

    /**
     * Indexes start at 0. A missing or out-of-range question_index opens page 0. A change of page
     * fires onPageSelected, so the page being left is saved. For a composite question the fragment
     * then selects the requested sub-question when that index is in range.
     */
    public void jumpToQuestion(Intent data) {
        if (paper == null) {
            viewPager.setCurrentItem(0);
            return;
        }
        int questionIndex = data.getIntExtra("question_index", -1);//questionIndex从0开始
        if (questionIndex >= 0 && questionIndex < paper.getQuestionList().size()) {
            viewPager.setCurrentItem(questionIndex);
            QuestionNew q = paper.getQuestionList().get(questionIndex);
            if (q.getStruct() == 2) {
                int subquestionIndex = data.getIntExtra("subquestion_index", -1);
                if (subquestionIndex >= 0 && subquestionIndex < q.getSubquestionList().size()) {
                    ((QuestionFragmentNew) fragments.get(questionIndex)).selectSubQuestion(subquestionIndex);
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Enables the logger again and resumes timing, unless timerPaused is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (studyLogger != null && !studyLogger.getEnabled()) {
            studyLogger.setEnabled(true);
        }
        pauseOrResume(false);
    }

    /**
     * Disables the logger and pauses timing, which also credits the seconds spent on the current
     * page.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (studyLogger != null && studyLogger.getEnabled()) {
            studyLogger.setEnabled(false);
        }
        pauseOrResume(true);
    }

    /**
     * Removing every callback and message stops the ticker, the idle check and any pending handler
     * work from running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (studyLogger != null) {
            studyLogger.cancel();
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    /**
     * An exception from the default back handling is printed, so the exit path below still runs.
     * Outside analysis a temporary submission (state 2) is sent, and after its success
     * SUBMIT_PAPER finishes without opening the report.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            finish();
        } else {
            submitPaper(false);
        }
    }

    /**
     * Request code 1 with RESULT_OK (-1) opens the question named in the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (-1 == resultCode) {
                jumpToQuestion(data);
            }
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int tag) {
        // Tags are split into bands: 100000 to 199999 are saved answers, 200000 and above are
        // collect changes, and small numbers are fixed request types.
        if (tag >= 100000 && tag < 200000) {// 答案保存成功
            int temp = tag - 100000;
            int qIndex = temp / 100;
            int subQIndex = temp % 100;
            if (paper.getQuestionList().get(qIndex).getSubquestionList().size() > 0) {
                LogUtil.debug(className, "用户答案保存成功！  答案试题为第" + (qIndex + 1) + "题 第"
                        + (subQIndex + 1) + "小题");
            } else {
                LogUtil.debug(className, "用户答案保存成功！  答案试题为第" + (qIndex + 1) + "题");
            }
        } else if (tag >= 200000) {// 收藏成功
            // The collect state is flipped in the handler, not here.
            int index = tag - 200000;
            handler.obtainMessage(COLLECT_UPDATE, index).sendToTarget();
        } else {
            switch (tag) {
                case 20://纠错 提交成功
                    if (errorDialog != null && errorDialog.isShowing()) {
                        errorDialog.dismiss();
                        CustomToast.makeText(context, "已成功提交纠错内容", Toast.LENGTH_SHORT, "").show();
                    }
                    break;
                // Uses the page that is current when the response arrives.
                case 98:
                    QuestionNew qn = paper.getQuestionList().get(currentIndex);
                    removedQids.add(qn.getQid());
                    CustomToast.makeText(context, "移除错题成功", Toast.LENGTH_SHORT, "").show();
                    break;
                case 99:
                    // Submission follows up as a SUBMIT_PAPER message on the handler.
                    handler.obtainMessage(SUBMIT_PAPER).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Uses the same tag bands as handleJsonResponse. A failed answer save clears that answer, and
     * a failed collect shows a message and resyncs the checkbox.
     */
    @Override
    protected void onRequestError(int error) {
        if (error >= 100000 && error < 200000) {// 答案保存失败
            onSaveAnswerFailed(error - 100000);
        } else if (error >= 200000) {// 收藏失败
            int index = error - 200000;
            handler.obtainMessage(COLLECT_FAILED, index).sendToTarget();
        } else {
            switch (error) {
                case 98:
                    CustomToast.makeText(context, "移除错题失败!", Toast.LENGTH_LONG, "").show();
                    break;
                case 99:
                    // Returns without a toast when there is no context to show it in.
                    if (context == null) return;
                    CustomToast.makeText(context, "试卷提交失败！请重新提交！", Toast.LENGTH_LONG, "").show();
                    break;
            }
        }
    }

    /**
     * Handles server error codes with the same bands and effects as onRequestError.
     */
    @Override
    protected void onErrorCode(int error) {
        if (error >= 100000 && error < 200000) {// 答案保存失败
            onSaveAnswerFailed(error - 100000);
        } else if (error >= 200000) {// 收藏失败
            int index = error - 200000;
            handler.obtainMessage(COLLECT_FAILED, index).sendToTarget();
        } else {
            switch (error) {
                case 98:
                    CustomToast.makeText(context, "移除错题失败", Toast.LENGTH_SHORT, "").show();
                    break;
                case 99:// submitPaper
                    CustomToast.makeText(context, "试卷提交失败！请重新提交！", Toast.LENGTH_SHORT, "").show();
                    break;
            }
        }
    }

    /**
     * 纠错ui 初始化
     */
    private void showErrorCorrectionDialog() {
        // Builds a new dialog on each call, and the group arrays are refilled with the new boxes
        // so the handlers act on the latest dialog. errorType, errorRange and answerText keep
        // their values from before until the new controls change them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(context, R.layout.dialog_error_correction, null);
        errorDialog = builder.create();

        checkOne = (CheckBox) view.findViewById(R.id.id_check_one);
        checkOne.setOnClickListener(this);
        topCheckBoxes[0] = checkOne;

        checkTwo = (CheckBox) view.findViewById(R.id.id_check_two);
        checkTwo.setOnClickListener(this);
        topCheckBoxes[1] = checkTwo;

        checkThree = (CheckBox) view.findViewById(R.id.id_check_three);
        checkThree.setOnClickListener(this);
        topCheckBoxes[2] = checkThree;

        checkFour = (CheckBox) view.findViewById(R.id.id_check_four);
        checkFour.setOnClickListener(this);
        topCheckBoxes[3] = checkFour;

        checkFive = (CheckBox) view.findViewById(R.id.id_check_five);
        checkFive.setOnClickListener(this);
        bottomCheckBoxes[0] = checkFive;

        checkSix = (CheckBox) view.findViewById(R.id.id_check_six);
        checkSix.setOnClickListener(this);
        bottomCheckBoxes[1] = checkSix;

        checkSeven = (CheckBox) view.findViewById(R.id.id_check_seven);
        checkSeven.setOnClickListener(this);
        bottomCheckBoxes[2] = checkSeven;

        checkEight = (CheckBox) view.findViewById(R.id.id_check_eight);
        checkEight.setOnClickListener(this);
        bottomCheckBoxes[3] = checkEight;

        commitBtn = (Button) view.findViewById(R.id.id_commit);
        commitBtn.setOnClickListener(this);

        answerEdit = (EditText) view.findViewById(R.id.id_subjective_questions_answer);
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length out of 100, for example "37/100".
                lengthTv.setText(s.length() + "/100");
                answerText = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast only warns at 100 characters or more; the text is not cut here.
                if (answerText.length() >= 100) {
                    CustomToast.makeText(QuestionAct.this, "最多输入100个字~", Toast.LENGTH_SHORT, "").show();
                }
                // Here any box in either group plus non-empty text enables commit.
                if (hasAnyChecked() && s.length() > 0) {//出错类型或者出错范围至少选择一项,并且输入纠错文字的时候提交按扭亮起
                    commitBtn.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
                    commitEnabled = true;
                } else {
                    commitBtn.setBackgroundResource(R.drawable.shape_dialog_error_commit);
                    commitEnabled = false;
                }
            }
        });
        lengthTv = (TextView) view.findViewById(R.id.id_tv_length);
        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }

        });
        errorDialog.setView(view);
        // The window is set to full width and full height, white and aligned to the bottom once
        // the dialog is shown.
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.show();
        errorDialog.getWindow().setGravity(Gravity.BOTTOM);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        errorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Filled in a fixed order by showErrorCorrectionDialog, and used to treat each group as a
     * single choice. The entries are null until the dialog first opens.
     */
    private CheckBox[] topCheckBoxes = new CheckBox[4];
    private CheckBox[] bottomCheckBoxes = new CheckBox[4];

    /**
     * Checking a box unchecks the others in its group and sets errorType to its label, so checking
     * id_check_three gives "答案错误". Unchecking leaves errorType as "". Commit is enabled only when
     * the clicked box is checked, some range box is checked and the text is not empty.
     */
    private void onErrorTypeChecked(CheckBox checkBox, boolean checked) {
        errorType = "";
        if (checked) {
            for (CheckBox cb : topCheckBoxes) {
                if (cb == checkBox) {
                    switch (cb.getId()) {
                        case R.id.id_check_four://id_check_four：对应错误类型的 其他 选项
                            errorType = "其他";
                            break;
                        case R.id.id_check_one://id_check_one：对应错误类型的 错别字 选项
                            errorType = "错别字";
                            break;
                        case R.id.id_check_three://id_check_three：对应错误类型的 答案错误 选项
                            errorType = "答案错误";
                            break;
                        case R.id.id_check_two://id_check_two：对应错误类型的 解析不匹配 选项
                            errorType = "解析不匹配";
                            break;
                    }
                } else {
                    cb.setChecked(false);
                }
            }
        }

        boolean isIncludeChecked = false;//判断 出错范围 即下方是否有一个或多个选中
        for (CheckBox temp : bottomCheckBoxes) {
            if (temp.isChecked()) {
                isIncludeChecked = true;
            }
        }

        if (answerEdit.getText().length() > 0 && checked && isIncludeChecked) {//用户输入了文本 且两项都选择了，一个未选择时提交按扭是暗的
            commitBtn.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
            commitEnabled = true;
        } else {
            commitBtn.setBackgroundResource(R.drawable.shape_dialog_error_commit);
            commitEnabled = false;
        }
    }

    /**
     * Mirrors onErrorTypeChecked for the range group: checking id_check_six gives "参考答案" and
     * unchecks the other range boxes. Unchecking leaves errorRange as "".
     */
    private void onRangeChecked(CheckBox checkBox, boolean checked) {
        errorRange = "";
        if (checked) {
            for (CheckBox cb : bottomCheckBoxes) {
                if (cb == checkBox) {
                    switch (cb.getId()) {
                        case R.id.id_check_eight://id_check_eight：对应出错范围的 其他 选项
                            errorRange = "其他";
                            break;
                        case R.id.id_check_five://id_check_five：对应出错范围的 试题内容 选项
                            errorRange = "试题内容";
                            break;
                        case R.id.id_check_seven://id_check_seven：对应出错范围的 解析 选项
                            errorRange = "解析";
                            break;
                        case R.id.id_check_six://id_check_six：对应出错范围的 参考答案 选项
                            errorRange = "参考答案";
                            break;
                    }
                } else {
                    cb.setChecked(false);
                }
            }
        }

        boolean isIncludeChecked = false;//判断 出错类型 即上方是否有一个或多个选中
        for (CheckBox temp : topCheckBoxes) {
            if (temp.isChecked()) {
                isIncludeChecked = true;
            }
        }
        if (answerEdit.getText().length() > 0 && checked && isIncludeChecked) {//都已选中 并且用户有纠错文字（输入了）
            commitBtn.setBackgroundResource(R.drawable.shape_adapter_answer_card_commit_btn);
            commitEnabled = true;
        } else {
            commitBtn.setBackgroundResource(R.drawable.shape_dialog_error_commit);
            commitEnabled = false;
        }
    }

    /**
     * True when at least one box in either group is checked.
     */
    private boolean hasAnyChecked() {//是否已经选择了纠错项
        for (CheckBox checkBox : bottomCheckBoxes) {
            if (checkBox.isChecked()) {
                return true;
            }
        }
        for (CheckBox checkBox : topCheckBoxes) {
            if (checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提交纠错信息
     */
    private void submitErrorCorrection() {
        // Returns without a request when there is no question at currentIndex. A success with tag
        // 20 dismisses the dialog and confirms with a toast.
        if (paper == null || paper.getQuestionList() == null || currentIndex >= paper.getQuestionList().size()) {
            return;
        }
        QuestionNew question = paper.getQuestionList().get(currentIndex);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("qid", question.getQid());
        map.put("type", errorType);
        map.put("range", errorRange);
        map.put("content", answerText);
        showProgress(true);
        requestData(App.apiBaseUrl + "/question/questioncorrection", map, 20, "");
    }

    /**
     * 底部答题卡
     */
    public void showAnswerCard() {
        // Builds a new card dialog on each call. The commit link inside it is visible only in exam
        // mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(context, R.layout.dialog_answer_card, null);
        answerCardDialog = builder.create();
        GridView gridView = (GridView) view.findViewById(R.id.id_grid_choose);
        setupAnswerGrid(gridView, view);
        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCardDialog.dismiss();
            }
        });
        TextView commit = (TextView) view.findViewById(R.id.id_commit);
        if (studyMode == StudyMode.EnumStudyMode_Analysis || studyMode == StudyMode.EnumStudyMode_Practice) {
            commit.setVisibility(View.GONE);
        } else {
            commit.setVisibility(View.VISIBLE);
        }
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitAnswer(); // 交卷
            }
        });

        answerCardDialog.setView(view);
        answerCardDialog.setCanceledOnTouchOutside(true);
        answerCardDialog.show();
        Window window = answerCardDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (window != null) {
            final Window finalWindow = window;
            // The listener stays registered, so each pre-draw sets the height again. It overrides
            // the WRAP_CONTENT layout set at the end of this method.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int actualHeight = view.getMeasuredHeight();
                    int actualWidth = view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Caps the height at 70% of the screen: on a 2000-pixel screen the cap is
                    // 1400, so content of 900 keeps 900 and content of 1600 gets 1400.
                    int maxHeight = (int) (dm.heightPixels * 0.7);
                    if (actualHeight < maxHeight) {
                        finalWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
                    } else {
                        finalWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    }
                    return true;
                }
            });
        }
        answerCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        answerCardDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 手动切换题目，自动跳下一题，提交试卷选项 对话框
     */
    private void showSettingDialog(boolean isAutoMode) {
        // The switch saves its change at once, so the next onCreate reads the new autoMode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = View.inflate(context, R.layout.dialog_user_set, null);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {//关闭按扭
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Switch switcher = (Switch) view.findViewById(R.id.id_switch);//自动换题切换开关
        switcher.setChecked(isAutoMode);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoMode = isChecked;
                PreferenceStore.getInstance().setAuto(QuestionAct.this, autoMode);
            }
        });

        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (window != null) {
            final Window finalWindow = window;
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int actualHeight = view.getMeasuredHeight();
                    int actualWidth = view.getMeasuredWidth();
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    // Caps the height at 30% of the screen, so on a 2000-pixel screen content
                    // taller than 600 pixels is cut to 600.
                    int maxHeight = (int) (dm.heightPixels * 0.3);
                    if (actualHeight < maxHeight) {//高度不足时 设定为内部布局高度
                        finalWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight);
                    } else {
                        finalWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    }
                    return true;
                }
            });
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the grid position as the question index. A composite question opens QuestionDialog, in
     * read-only form in analysis mode. Any other question jumps to the page directly and closes
     * the card.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            QuestionNew qn = paper.getQuestionList().get(position);
            if (qn.getStruct() == 2) {
                QuestionDialog questionDialog = null;
                if (studyMode == StudyMode.EnumStudyMode_Analysis) {
                    questionDialog = new QuestionDialog(context, qn, false, true);
                } else {
                    questionDialog = new QuestionDialog(context, qn, true);
                }
                questionDialog.position = position;
                questionDialog.setListener(dialogListener);
                questionDialog.show();
            } else {
                Intent data = new Intent();
                data.putExtra("question_index", position);
                data.putExtra("subquestion_index", 0);
                jumpToQuestion(data);
                answerCardDialog.dismiss();
            }
        }
    };
    /**
     * Jumps to the sub-question chosen in QuestionDialog, then closes the answer card.
     */
    QuestionDialog.QuestionDialogListener dialogListener = new QuestionDialog.QuestionDialogListener() {
        @Override
        public void onQuestionJump(int position, int subQuestionPos) {
            Intent data = new Intent();
            data.putExtra("question_index", position);
            data.putExtra("subquestion_index", subQuestionPos);
            jumpToQuestion(data);
            answerCardDialog.dismiss();
        }
    };

    private void setupAnswerGrid(GridView gridView, View view) {
        // Analysis mode shows counters and builds cells from getIsright. Other modes show
        // AnswerCardAdapter, which receives the paper and the mode.
        if (studyMode == StudyMode.EnumStudyMode_Analysis) {
            // analysis mode
            TextView doRightTv = (TextView) view.findViewById(R.id.do_right_tv);
            TextView doWrongTv = (TextView) view.findViewById(R.id.do_wrong_tv);
            TextView notDoneTv = (TextView) view.findViewById(R.id.not_done_tv);
            TextView notSupportTv = (TextView) view.findViewById(R.id.not_support_tv);
            View toolsLayout = view.findViewById(R.id.id_tools_ll);
            toolsLayout.setVisibility(View.VISIBLE);
            List<SelectCourseGridData> datas = new ArrayList<>();
            if (paper == null) {
                showToast(R.string.unknown_error);
            } else {
                int doRightCount = 0;
                int doWrongCount = 0;
                int notDoneCount = 0;
                int notSupportCount = 0;

                for (int i = 0; i < paper.getQuestionList().size(); i++) {
                    // An isright of 0 means the top-level question is unanswered. Values outside 0
                    // to 3 add no cell.
                    if (paper.getQuestionList().get(i).getIsright() == 0) {//0为没答
                        if (paper.getQuestionList().get(i).getSubquestionList() != null
                                && paper.getQuestionList().get(i).getSubquestionList().size() != 0) {
                            //这是大题有小题的情况(二级）
                            boolean isFind = false;
                            for (int j = 0; j < paper.getQuestionList().get(i).getSubquestionList().size(); j++) {

                                // In a composite question, each sub-question whose useranswer is
                                // anything other than "" counts as not supported, and every other
                                // sub-question counts as not done. The cell is "1" if any
                                // sub-question counted as not supported, and "2" otherwise.
                                if (!"".equals(paper.getQuestionList().get(i).getSubquestionList().get(j).getUseranswer())) {
                                    notSupportCount++;
                                    isFind = true;
                                } else {
                                    notDoneCount++;
                                }
                            }
                            if (isFind) {
                                datas.add(new SelectCourseGridData((i + 1) + "", "1"));
                            } else {
                                datas.add(new SelectCourseGridData((i + 1) + "", "2"));
                            }
                        } else {
                            // A question with no sub-questions and an isright of 0 gets a not-done
                            // cell, "2".
                            datas.add(new SelectCourseGridData((i + 1) + "", "2"));
                            notDoneCount++;
                        }
                    } else {
                        //这是一级的情况
                        if (paper.getQuestionList().get(i).getIsright() == 1) {
                            // Cell codes: "3" right, "4" wrong, "1" not supported for scoring, "2"
                            // not done. The first argument, 3, is passed to AnswerGridAdapter.
                            datas.add(new SelectCourseGridData((i + 1) + "", "3"));//做对
                            doRightCount++;
                        } else if (paper.getQuestionList().get(i).getIsright() == 2) {
                            datas.add(new SelectCourseGridData((i + 1) + "", "4"));//做错
                            doWrongCount++;
                        } else if (paper.getQuestionList().get(i).getIsright() == 3) {
                            notSupportCount++;
                            datas.add(new SelectCourseGridData((i + 1) + "", "1"));
                        }
                    }
                }
                doRightTv.setText("做对(" + doRightCount + ")");
                doWrongTv.setText("做错(" + doWrongCount + ")");
                notDoneTv.setText("未做(" + notDoneCount + ")");
                notSupportTv.setText("不支持判分(" + notSupportCount + ")");
                // Each counter label shows its count in brackets, for example 做对(5).
                gridView.setAdapter(new AnswerGridAdapter(3, this, datas));
                gridView.setOnItemClickListener(itemClickListener);
            }
        } else {
            // normal mode
            View toolsLayout = view.findViewById(R.id.id_tools_ll);
            toolsLayout.setVisibility(View.GONE);
            // A new adapter is made on each call, so the card shows the states as they are when it
            // opens.
            answerCardAdapter = new AnswerCardAdapter(context, paper, studyMode);
            gridView.setAdapter(answerCardAdapter);

            gridView.setOnItemClickListener(itemClickListener);
        }
    }

}
