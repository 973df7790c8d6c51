/*
 * Shows the answer report for a finished practice paper: a score or accuracy figure, a short
 * encouragement line, counts of right, wrong, undone and unscored questions, and a grid of
 * numbered cells. The paper comes from the launching intent or is fetched by paper id, and every
 * path ends in showResult, which fills the views and builds the grid. Grid taps, the two analysis
 * buttons and the question dialog open QuestionAct. The paper is handed over through
 * App.getInstance().testPaper. The continue button either reloads a paper through PaperLoader or,
 * for daily practice, fetches a fresh copy and replaces this screen. The title bar fades in as the
 * scroll view moves down, and a popup can share a fixed image to WeChat.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.Constants;
import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.ImageUtils;
import com.prisavan.utils.PaperLoader;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.CommonDialog.DialogClickListener;
import com.prisavan.view.MyScrollView;
import com.prisavan.view.StatusBarHeightView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.AnswerGridAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题报告
 */

public class ReportActNew extends BaseActivity implements View.OnClickListener,QuestionDialog.QuestionDialogListener {
    /**
     * Values copied from the launching intent in parseIntent and passed on to QuestionAct,
     * PaperLoader and the request parameters; courseId falls back to the selected course when the
     * extra is empty.
     */
    private String unitId,learnType,reportPaperId,courseId,typeTitle,kpId,analysisMode;
    private AnswerGridAdapter answerAdapter;
    private TestPaperNew testPaper;
    /**
     * Count labels and the tip line, filled by showAnswerGrid and showResult after the paper is
     * available.
     */
    private TextView doRightTv,doWrongTv,notDoneTv,notSupportTv,tipsTv,titleTv;
    private TextView correctNumTv,tipTv,tipTitleTv;
    private MyGridView answerGrid;
    private ImageView backIcon;
    private ImageView shareIcon;
    private StatusBarHeightView statusBarView;
    private RelativeLayout rootLayout;
    /**
     * Records which status bar style was last applied, so leaving the top switches the style once
     * instead of on every scroll event.
     */
    private boolean isScrollTop= true;//标题是否还在顶部

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before parseIntent, which may already show an alert, and before
        // initViews looks up its views.
        setContentView(R.layout.com_test_result_layout);
        parseIntent(getIntent());
        initViews();
    }

    /**
     * @param isScrollTop  当界面滑动到顶部时：此时状态栏上是否深色具体文字暂时    true状态栏为浅色，字体为深色    滑动过程中：false状态栏为深色，字体为浅色
     */
    private void updateLoginState(boolean isScrollTop) {
        // The base status bar setup runs on every call, and the light-text override below is
        // applied only for the top position.
        super.initStatusBar();    //设置当前页面状态栏颜色
        if (isScrollTop){
            // setStatusBarLightMode reports whether dark status bar text could be set; when it
            // cannot, a translucent black bar is used instead so light text stays readable.
            if (!ActivityUtils.setStatusBarLightMode(this,true)){ //判断该手机是否支持修改状态栏字体颜色
                ActivityUtils.setStatusBarColor(this,0x55000000);
            }
            this.isScrollTop = true;
        }else {
            // The scrolled state only records the flag and keeps the base status bar that was just
            // set up.
            this.isScrollTop = false;
        }

    }

    /**
     * 解析intent 获取所必要的参数
     * @param intent
     */
    private void parseIntent(Intent intent) {
        learnType = intent.getStringExtra("learnType");
        reportPaperId = intent.getStringExtra("reportPaperId");
        unitId = intent.getStringExtra("unitid");
        analysisMode = intent.getStringExtra("isAnalysisMode");
        courseId = intent.getStringExtra("courseid");
        typeTitle = intent.getStringExtra("typetitle");
        kpId = intent.getStringExtra("kpId");
        // When the caller passes a paper, it is shown directly with no request; otherwise the
        // report is fetched by reportPaperId.
        testPaper = (TestPaperNew)intent.getSerializableExtra("testPaper");
        if(TextUtils.isEmpty(courseId)){
            if(App.getInstance().selectedCourse!=null){
                courseId = App.getInstance().selectedCourse.getId();
            }else{
                showAlert("暂时与母星失去联络了，\n请稍候尝试",(DialogClickListener)(btn,view1)-> finish());
            }
        }


        if(testPaper==null){
            // learnType must be a decimal string here, or parseInt throws. The value 133 selects
            // the daily practice endpoint, and every other type uses the record paper request.
            if(Integer.parseInt(learnType) == 133){//每日一练的答题报告
                loadDayExamPaper(reportPaperId);
            }else{
                loadRecordPaper(reportPaperId);
            }
        }else {
            // showResult reads views that initViews looks up, and onCreate calls initViews only
            // after parseIntent returns. Posting the call with a delay defers it until those views
            // exist.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult();
                }
            },500);

        }


    }

    /**
     * 初始化界面
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.gobcak_iv);
        backIcon.setOnClickListener(this);
        backIcon.setImageResource(R.mipmap.toback_black);
        TextView id_error_correction = (TextView) findViewById(R.id.id_error_correction);
        id_error_correction.setOnClickListener(this);//查看全部试题解析
        TextView id_answer_card = (TextView) findViewById(R.id.id_answer_card);
        id_answer_card.setOnClickListener(this);//查看错题解析
        TextView id_commit_answer = (TextView) findViewById(R.id.id_commit_answer);
        // The commit button uses ViewClickListener rather than this activity's onClick, so it is
        // not part of the switch below.
        id_commit_answer.setOnClickListener(commitClickListener);

        // For these two practice kinds the button starts a new set instead of repeating the same
        // paper, which onCommitClick handles without a confirmation dialog.
        if ("考点练习".equals(typeTitle) || "针对性练习".equals(typeTitle)){
            TextView commitTv = (TextView) findViewById(R.id.id_commit_answer);
            commitTv.setText("继续练习");
        }

        tipTv = (TextView) findViewById(R.id.id_tv_tip);
        tipTitleTv = (TextView) findViewById(R.id.id_tip_text);
        correctNumTv = (TextView) findViewById(R.id.correct_num_tv);
        shareIcon = (ImageView) findViewById(R.id.share_iv);
        // Each comparison pairs two different fixed strings, so the whole condition holds and the
        // share icon is hidden. Its click listener is still attached below.
        if(!"10".equals("1189") && !"1218".equals("1189") && !"1183".equals("1189")&& !"1414".equals("1189")){//仅部分应用显示分享按钮
            shareIcon.setVisibility(View.GONE);
        }
        shareIcon.setOnClickListener(this);


        // The count stays blank until showResult writes the score or accuracy.
        correctNumTv.setText("");
        initTitleBar();
        doRightTv = (TextView) findViewById(R.id.do_right_tv);
        doWrongTv = (TextView) findViewById(R.id.do_wrong_tv);
        notDoneTv = (TextView) findViewById(R.id.not_done_tv);
        notSupportTv = (TextView) findViewById(R.id.not_support_tv);
        tipsTv = (TextView) findViewById(R.id.tips_text);


    }



    private void initTitleBar() {
        statusBarView = (StatusBarHeightView)findViewById(R.id.main_view_background);
        titleTv = (TextView) findViewById(R.id.tetle_tv);
        rootLayout = (RelativeLayout)findViewById(R.id.id_rl);
        MyScrollView scrollView =  (MyScrollView)findViewById(R.id.my_sv);
        updateLoginState(isScrollTop);

        // mutate gives each view its own drawable state, so setting alpha here does not change
        // other views that share the same background resource.
        rootLayout.getBackground().mutate().setAlpha(0);
        statusBarView.getBackground().mutate().setAlpha(0);// 状态栏背景也设置为透明


        int textColor = getResources().getColor(R.color.theme_bar_other_title_text);
        // Splits the title colour into red, green and blue so Color.argb can rebuild it with a
        // chosen alpha. For example, 0xFF333333 gives {0x33, 0x33, 0x33}.
        int[] textColors = { (textColor & 0xff0000) >> 16, (textColor & 0xff00) >> 8, (textColor & 0xff)};
        titleTv.setTextColor(Color.argb(0, textColors[0], textColors[1], textColors[2]));
        scrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // At the very top, the bar, status bar and title are fully transparent, and the
                // dark back arrow returns. The early return skips the scrolled-state switch below.
                if (y == 0){
                    rootLayout.getBackground().mutate().setAlpha(0);
                    statusBarView.getBackground().mutate().setAlpha(0);// 状态栏背景也设置为透明
                    titleTv.setTextColor(Color.argb(0, textColors[0], textColors[1], textColors[2]));
                    updateLoginState(true);
                    backIcon.setImageResource(R.mipmap.toback_black);
                    return;
                }else if (y >= 0 && y < 160){
                    Drawable drawable= rootLayout.getBackground().mutate();
                    // Opacity rises at twice the scroll offset and is capped at 255. For example,
                    // y = 100 gives alpha 200, and y = 140 gives 280, which is clamped to 255.
                    int alpha = y * 2;
                    drawable.setAlpha(alpha >= 255?255:alpha);
                    statusBarView.getBackground().mutate().setAlpha(alpha >= 255?255:alpha);// 状态栏背景也设置为透明
                    titleTv.setTextColor(Color.argb(alpha >= 255?255:alpha, textColors[0], textColors[1], textColors[2]));
                    backIcon.setImageResource(R.mipmap.toback);
                }else if (y >= 160){
                    rootLayout.getBackground().mutate().setAlpha(255);
                    statusBarView.getBackground().mutate().setAlpha(255);// 状态栏背景也设置为透明
                    titleTv.setTextColor(textColor);
                    backIcon.setImageResource(R.mipmap.toback);
                }
                // Runs only on the first scroll event after leaving the top, because
                // updateLoginState(false) clears the flag.
                if (isScrollTop){
                    updateLoginState(false);

                }


            }
        });

    }



    /**
     * 显示答题情况
     */
    private void showAnswerGrid(){
        // Builds one grid cell per question, numbered from 1. The second constructor argument is
        // the cell state: "1" for answered but not scored, "2" for not done, "3" for right and "4"
        // for wrong.
        List<SelectCourseGridData> selectdata = new ArrayList<SelectCourseGridData>();
        int doRightNum = 0;
        int doWrongNum = 0;
        int notDoneNum = 0;
        int notSupport = 0;//不支持判分
        for (int i=0; i< testPaper.getQuestionList().size(); i++){
            // An isright value of 0 means the question was not judged. For a question with
            // sub-questions, each sub-question is counted on its own: answered ones go to the
            // not-scored total and empty ones to the not-done total. For example, three
            // sub-questions with two answered add 2 and 1, and the cell shows "1".
            if (testPaper.getQuestionList().get(i).getIsright() == 0){
                if (testPaper.getQuestionList().get(i).getSubquestionList() != null
                        && testPaper.getQuestionList().get(i).getSubquestionList().size() != 0){
                    boolean isDo = false;
                    for (int m=0; m< testPaper.getQuestionList().get(i).getSubquestionList().size(); m++){
                        // Only an exact empty string counts as unanswered, so a null answer is
                        // counted as answered.
                        if (!"".equals(testPaper.getQuestionList().get(i).getSubquestionList().get(m).getUseranswer())){//做了
                            notSupport++;
                            isDo = true;
                        }else{//未做
                            notDoneNum ++;
                        }
                    }
                    if (isDo){
                        SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","1");
                        selectdata.add(data);
                    }else{
                        SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","2");
                        selectdata.add(data);
                    }
                }else{
                    // A question with no sub-questions that was not judged counts as one undone
                    // question.
                    SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","2");
                    selectdata.add(data);
                    notDoneNum ++;
                }


            }else if(testPaper.getQuestionList().get(i).getIsright() == 1){
                doRightNum ++;
                SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","3");
                selectdata.add(data);
            }else if(testPaper.getQuestionList().get(i).getIsright() == 2){
                doWrongNum ++;
                SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","4");
                selectdata.add(data);
            }else if(testPaper.getQuestionList().get(i).getIsright() == 3){//不支持判分
                notSupport ++;
                SelectCourseGridData data=new SelectCourseGridData( (i+1)+"","1");
                selectdata.add(data);
            }
        }
        doRightTv.setText("做对("+doRightNum+")");
        doWrongTv.setText("做错("+doWrongNum+")");
        notDoneTv.setText("未做("+notDoneNum+")");
        notSupportTv.setText("不支持判分("+notSupport+")");


        answerGrid = (MyGridView) findViewById(R.id.id_grid_choose);
        // The adapter is rebuilt each time the grid is shown, so a later showResult replaces the
        // previous cells.
        answerAdapter = new AnswerGridAdapter(3,ReportActNew.this,selectdata);
        answerGrid.setAdapter(answerAdapter);
        answerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // The clicked position is used directly as the question index in the paper's list.
                QuestionNew qu = testPaper.getQuestionList().get(i);
                // Questions with struct 2 open in an in-page dialog, which reports jumps back
                // through onQuestionJump. All other questions open QuestionAct in analysis mode at
                // that question's first sub-question.
                if(qu.getStruct()==2){
                    QuestionDialog dialog = new QuestionDialog(ReportActNew.this,qu,false,true);
                    dialog.position = i;
                    dialog.setListener(ReportActNew.this);
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }else{
                    // QuestionAct reads the paper from the App singleton, not from an intent
                    // extra.
                    App.getInstance().testPaper = testPaper;
                    Intent intent = new Intent(ReportActNew.this, QuestionAct.class);
                    intent.putExtra("isAnalysisMode", "1");
                    intent.putExtra("learnType", learnType);
                    intent.putExtra("question_index", i);
                    intent.putExtra("subquestion_index",0);
                    intent.putExtra("unitid", unitId);
                    intent.putExtra("courseid", courseId);
                    intent.putExtra("typetitle", "答题解析");
                    startActivity(intent);
                }


            }
        });
    }

    ViewClickListener commitClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            onCommitClick();
        }
    };

    /**点击继续练习*/
    private void onCommitClick(){
        // The choice is made by the title string from the intent. Daily practice fetches its paper
        // again, the two practice kinds load a new set at once, and any other title asks before
        // reloading.
        if ("每日一练".equals(typeTitle)){
            startDayExam(reportPaperId);
        }else if ("考点练习".equals(typeTitle)){
            // An empty learnType falls back to type 30, and any other value must parse as an
            // integer. Point practice passes kpId, while the other branches pass an empty string.
            PaperLoader paperLoader = new PaperLoader(this, "".equals(learnType) ? 30 :  Integer.parseInt(learnType), typeTitle, courseId,kpId,unitId);
            paperLoader.setAnalysisMode(analysisMode);
            paperLoader.loadNewPaper(true);
            dismissProgress();
        }else if("针对性练习".equals(typeTitle)){
            PaperLoader paperLoader = new PaperLoader(this, "".equals(learnType) ? 30 :  Integer.parseInt(learnType), typeTitle, courseId,"",unitId);
            paperLoader.setAnalysisMode(analysisMode);
            paperLoader.loadNewPaper(true);
            dismissProgress();
        }else {
            // Reloading discards the previous answers, so this path asks for confirmation first.
            // Both buttons end by dismissing the progress indicator.
            showCancelableTwoButtonDialog("确认重新练习？", "重新练习将会清空答题记录,确认重新练习？", "确认", new DialogClickListener() {
                @Override
                public void onClick(int btn, View view) {
                    PaperLoader paperLoader = new PaperLoader(ReportActNew.this, "".equals(learnType) ? 30 : Integer.parseInt(learnType), typeTitle, courseId, "", unitId);
                    paperLoader.setAnalysisMode(analysisMode);
                    paperLoader.loadNewPaper(true);
                    dismissProgress();
                }
            }, "取消", new DialogClickListener() {
                @Override
                public void onClick(int btn, View view) {
                    dismissProgress();
                }
            }, true);
        }
    }

    /**
     * 显示结果
     */
    private void showResult() {
        // Allowed types show an accuracy percentage, and the rest show a score out of 100. Both
        // read the same currentaccuracy field. In the accuracy branch, a missing "%" is appended
        // before display. Then ".0" is stripped for display, so "85.0%" shows as "85%". The
        // message uses the whole-number part of the value, and an empty value shows no message.
        if(Constants.TypeFilter.isAllowedType(learnType)){//正确率
            tipTitleTv.setText("正确率");
            tipsTv.setText("正确率=做对试题量/总试题量");


            // The "%" is written back into the paper object, so the check keeps repeated calls
            // from adding a second sign. Later screens that read the same paper see the suffixed
            // value.
            if(!testPaper.getCurrentaccuracy().contains("%")){//后台计算好的
                testPaper.setCurrentaccuracy(testPaper.getCurrentaccuracy() + "%");
            }

            correctNumTv.setText("".equals(testPaper.getCurrentaccuracy()) ? "" : testPaper.getCurrentaccuracy().replace(".0",""));
        }else {//得分
            tipTitleTv.setText("得分");
            tipsTv.setText("试卷总分：100分");
            // The score is the same field with "%" and ".0" removed. For example, "72.0" shows as
            // "72分"; the message uses its whole-number part.
            String myScore=testPaper.getCurrentaccuracy().replace("%", "").replace(".0", "");
            testPaper.getStudyedSubjectScore();
            correctNumTv.setText(myScore + "分");
        }
        // The encouragement line uses the value with "%" removed and truncated by the int cast.
        // For example, "85.5%" becomes 85.
        String accuracy = testPaper.getCurrentaccuracy().replace("%", "").trim();
        if (!TextUtils.isEmpty(accuracy)) {
            showMotivation((int) Double.parseDouble(accuracy));
        }
        showAnswerGrid();

    }

    /**
     * Three bands of the whole-number value: below 50, 50 to 79, and 80 or more. For example, 79
     * gets the middle message.
     */
    private void showMotivation(int correct){
        if (correct < 50){
            tipTv.setText("再接再励，继续努力刷题吧~");
        }else if (correct >= 50 && correct < 80){
            tipTv.setText("继续努力，天才出于勤奋哦~");
        }else if (correct >= 80){
            tipTv.setText("继续努力，越努力越幸运哦~");
        }
    }



    /**加载答题报告数据
     * loadrecordpaper
     */
    private void loadRecordPaper(String paperId){
        // With no selected course, no request is sent and the screen stays empty.
        if(App.getInstance().selectedCourse==null)
            return;
        HashMap<String, String> paramsPar = new HashMap<String, String>();
        /*{"uid": xxx, "sessionid": xxxx, "courseid": xxxx, "unitid": xxxx, "paperid": xxx, "market": xxx}*/
        paramsPar.put("uid", App.getAccount(context).getUid());
        paramsPar.put("sessionid",App.getAccount(context).getSessionid());
        paramsPar.put("courseid", courseId);
        paramsPar.put("unitid", unitId);
        paramsPar.put("market", App.channel);
        paramsPar.put("paperid",paperId);
        paramsPar.put("type",learnType);
        showProgress(true);
        // Request type 1 routes the reply to handleResponse, onRequestError and onErrorCode, which
        // check for type 1.
        requestData(App.apiBaseUrl + "/study/loadrecordpaper", paramsPar, 1);
    }

    /**每日一练的答题报告*/
    private void loadDayExamPaper(String paperId){
        HashMap<String, String> paramsPar = new HashMap<String, String>();
        paramsPar.put("uid", App.getAccount(context).getUid());
        paramsPar.put("sessionid", App.getAccount(context).getSessionid());
        paramsPar.put("courseid", courseId);
        paramsPar.put("paperid",paperId);
        paramsPar.put("type",learnType);
        // Unlike loadRecordPaper, this request shows no progress indicator and passes no error
        // listener. The reply is handled inline instead of through handleResponse.
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/dayExam/getDayExamPaper", paramsPar, new Response.Listener<String>(){
            @Override
            public void onResponse(String json) {
                parseResponse(json);
            }

            public void parseResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json.toString());
                    // optInt returns 0 when the key is absent, so a reply without errcode takes
                    // the success branch.
                    int errcode = obj.optInt("errcode");
                    final String errmsg = obj.optString("errmsg");
                    if(errcode==0){
                        testPaper = TestPaperNew.parse(obj);
                        showResult();
                    }else if (errcode == 10004){//需要升级题库
                        context.getResources();
                        showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid",2));
                            }
                        }, "放弃", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                dismissProgress();
                            }
                        }, true);
                    } else if(errcode == 10003){//未签署协议
                        getResources();
                        showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                context.startActivity(new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", courseId).putExtra("from",false));
                            }
                        }, "返 回", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                dismissProgress();
                            }
                        }, true);
                    }else if(errcode == 20004){//账户被抢登
                      initFields();
                    }else{
                        showAlert(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);

    }
    /************************重新练习开始************************************/
    private void startDayExam(String paperId){
        HashMap<String, String> paramsPar = new HashMap<String, String>();
        paramsPar.put("uid", App.getAccount(context).getUid());
        paramsPar.put("sessionid", App.getAccount(context).getSessionid());
        paramsPar.put("courseid", courseId);
        paramsPar.put("paperid",paperId);
        paramsPar.put("type",learnType);
        showProgress(true);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/dayExam/getDayExamPaper", paramsPar, new Response.Listener<String>(){
            @Override
            public void onResponse(String json) {
                parseResponse(json);
            }

            public void parseResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json.toString());
                    int errcode = obj.optInt("errcode");
                    final String errmsg = obj.optString("errmsg");
                    if (errcode == 0) {
                        TestPaperNew tp = TestPaperNew.parse(obj);
                        // Clears the user's answer on each top-level question so the paper opens
                        // unanswered; sub-question answers are left as they are.
                        if(tp!=null && tp.getQuestionList()!=null && tp.getQuestionList().size()>0){
                            for(int i=0;i<tp.getQuestionList().size();i++){
                                QuestionNew question = tp.getQuestionList().get(i);
                                question.setUseranswer("");
                            }
                        }
                        Intent intent = new Intent(context, QuestionAct.class);
                        // The paper is passed both through the App singleton and as an extra.
                        // finish removes this report, so going back from QuestionAct does not
                        // return here.
                        App.getInstance().testPaper = tp;
                        intent.putExtra("testpaper", tp);
                        intent.putExtra("learnType", learnType);
                        intent.putExtra("typetitle", typeTitle);
                        intent.putExtra("unitid", unitId);
                        intent.putExtra("courseid", courseId);
                        intent.putExtra("isAnalysisMode", analysisMode);
                        startActivity(intent);
                        finish();
                    } else if (errcode == 10004) {//需要升级题库
                        context.getResources();
                        showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2));
                            }
                        }, "放弃", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                dismissProgress();
                            }
                        }, true);
                    } else if(errcode == 10003){//未签署协议
                        getResources();
                        showCancelableTwoButtonDialog(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                context.startActivity(new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", courseId).putExtra("from",false));
                            }
                        }, "返 回", new DialogClickListener() {
                            @Override
                            public void onClick(int btn, View view) {
                                dismissProgress();
                            }
                        }, true);
                    }else if(errcode == 20004) {//账户被抢登
                        initFields();
                    }else {
                        showAlert(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
    /************************重新练习****************************************/

    @Override
    protected void onRequestError(int type) {
        // Reports a failed record paper fetch through the handler; other request types are left to
        // the base class.
        if(type==1){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAlert("答题报告获取失败");
                }
            });
        }
    }

    @Override
    protected void onErrorCode(int type) {
        if(type==1){
            showAlert("答题报告获取失败");
        }
    }

    @Override
    protected void handleResponse(String json, int type) throws Exception {
        // Only record paper replies are parsed here; all other types go to the base
        // implementation.
        if(type == 1){
            try {
                JSONObject jb=new JSONObject(json);
                testPaper = TestPaperNew.parse(jb);
                showResult();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            super.handleResponse(json, type);
        }
    }

    @Override
    protected void handleErrorCode(int type, int code) {
        super.handleErrorCode(type, code);
        // Runs after the base class handles the code, so the progress indicator is closed on every
        // error code.
        dismissProgress();
    }


    /**
     * isError selects the paper made of wrong questions only. The buttons pass -1 for both
     * indices, and the question dialog passes real positions.
     */
    private void openQuestion(boolean isError,int position,int subposition){
        if(isError){
            TestPaperNew tp=null;
            if(testPaper!=null){
                tp = testPaper.getWrongQuestionPaper();
            }
            // Stops when there is no paper or the wrong-question paper has no questions, and
            // nothing is opened.
            if (tp == null || tp.getQuestionList().size()<=0){
                showAlert("该试卷没有错题");
                return;
            }
            App.getInstance().testPaper = tp;
        }else{
            App.getInstance().testPaper = testPaper;
        }

        Intent intent = new Intent(ReportActNew.this, QuestionAct.class);
        intent.putExtra("isAnalysisMode", "1");
        intent.putExtra("learnType", learnType);
        intent.putExtra("question_index",position);
        intent.putExtra("subquestion_index",subposition);
        intent.putExtra("typetitle", "答题解析");
        intent.putExtra("unitid", unitId);
        intent.putExtra("courseid", courseId);
        startActivity(intent);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The back icon closes the report, and the two text buttons open analysis for all
            // questions or only wrong ones.
            case R.id.gobcak_iv: {
                finish();
            }
            break;
            case R.id.id_error_correction: {
                openQuestion(false,-1,-1);
            }
            break;
            case R.id.id_answer_card: {
                openQuestion(true,-1,-1);
            }
            break;
            case R.id.share_iv:
                // The popup fills the screen and is anchored below the title bar layout.
                SharePopup sl=new SharePopup(context);
                sl.showAsDropDown(rootLayout);
                VdsAgent.showAsDropDown(sl, rootLayout);
                break;
            default:
                break;
        }
    }

    @Override
    public void onQuestionJump(int position, int subPosition) {
        openQuestion(false, position, subPosition);
    }


    /**
     * Full-screen popup with a transparent background. A tap on its root view dismisses it, and
     * its two share buttons send the same bundled image to a WeChat chat or to the timeline.
     */
    private class SharePopup extends PopupWindow implements View.OnClickListener {

        public SharePopup(Context context){
            super(context);
            View skin = LayoutInflater.from(context).inflate(
                    R.layout.pop_layout, null);
            skin.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            skin.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            skin.findViewById(R.id.diss_tv).setOnClickListener(this);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            // A background drawable is set so that outside touches and back presses can dismiss
            // the popup.
            setBackgroundDrawable(new ColorDrawable(0));
            skin.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                }
            });
            setContentView(skin);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            try {
                switch (v.getId()) {
                    case R.id.vitamio_media_controller_share_wx://分享微信好友
                        // Saves the bundled image to a file first, because shareToWeChat builds
                        // image messages from a file path. The empty title and description select
                        // the image branch.
                        Bitmap bm=BitmapFactory.decodeResource(ReportActNew.this.context.getResources(),
                                R.mipmap.share_wx,null);
                        String imgPath= ImageUtils.saveBitmap(bm,"/SignShare.png");
                        ReportActNew.this.shareToWeChat(0, imgPath,"","",0);
                        dismiss();
                        break;

                    case R.id.vitamio_media_controller_share_wxfriend_circle://分享朋友圈
                        bm=BitmapFactory.decodeResource(ReportActNew.this.context.getResources(),
                                R.mipmap.share_wx,null);
                        imgPath= ImageUtils.saveBitmap(bm,"/SignShare.png");
                        ReportActNew.this.shareToWeChat(1,imgPath,"","",0);
                        dismiss();
                        break;
                    case R.id.diss_tv:
                        dismiss();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure while decoding, saving or sending shows a failure message, and the
                // popup stays open.
                showProgress("分享失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享到微信好友（chatType为0）或朋友圈
     */
    public void shareToWeChat(int chatType,String url,String title,String introduction,int resId){
        // chatType 0 sends to a chat, and any other value sends to the timeline. With no title and
        // no introduction, url is read as a local image path. Otherwise it is a web page link with
        // a thumbnail from resId, or the app logo when resId is 0.
        boolean bIsWXAppInstalled = isWXAppInstalled(); // 判断是否安装微信
        if (!bIsWXAppInstalled) {
            Toast shareFriendsToast = Toast.makeText(context, "安装微信可分享", Toast.LENGTH_LONG);
            shareFriendsToast.show();
            VdsAgent.showToast(shareFriendsToast);
        } else {
            WXMediaMessage msg = null;
            // 标题和描述都为空时分享图片，否则分享网页
            if(TextUtils.isEmpty(title)&& TextUtils.isEmpty(introduction)) {
                msg = new WXMediaMessage();
                this.attachThumb(msg,url);
            }else{
                WXWebpageObject web=new WXWebpageObject();
                web.webpageUrl=url;
                msg= new WXMediaMessage(web);
                Bitmap thumb;
                if(resId == 0){
                    thumb=BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                    msg.setThumbImage(thumb);
                    // The thumbnail bitmap is recycled right after it is set on the message.
                    thumb.recycle();

                }else{
                    thumb=BitmapFactory.decodeResource(context.getResources(), resId);
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }

            }
            msg.title=title;
            msg.description=introduction;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = chatType == 0 ?
                    SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            // 调用api接口发送数据到微信
            BaseActivity.wxApi.sendReq(req);
        }
    }
    /**
     * Loads the image file at imgPath as the message body and a 150 by 150 scaled copy as the
     * thumbnail, then recycles the full-size bitmap. The file must exist and decode to a bitmap.
     */
    private void attachThumb(WXMediaMessage msg,String imgPath){


        // 读取图片并初始化WXImageObject对象
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(imgPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    private boolean isWXAppInstalled(){
        // A new API object is created and registered with wxAppId on each check, and the check
        // result is returned.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wxAppId);
        return api.isWXAppInstalled();
    }


    /**顶号弹窗
     * showPopup
     * */
    public void initFields() {
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        // 设置Dialog位置
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // 设置窗口高度为屏幕高度
        lp.height = d.getHeight();
        // 设置窗口宽度为屏幕宽度
        lp.width = d.getWidth();

        window.setAttributes(lp);
        // 重新登录
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the SMS login screen and leaves this activity running underneath.
                Intent intent = new Intent(context, ShortMessageLoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // 关闭学习
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closes both this activity and the dialog.
                finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }




}
