/*
 * Shows the daily practice papers for one course, split into today's list and a history list, and
 * opens the paper the user picks. Each onResume posts a list request whose reply arrives in
 * handleJsonResponse under request code 1, which refills both lists and notifies their adapters.
 * Tapping a row stores it in selectedBean and posts a paper request. PaperListener then reads
 * selectedBean, the course, the type, the title and analysisMode to pick the screen to start, or
 * shows an upgrade, agreement, login or error prompt based on errcode. A spinner chooses
 * analysisMode and keeps it in preferences.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import adapter.DayExamAdapter;
import app.prefs.PreferenceStore;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.DailyPracticeBean;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ChildListView;
import com.prisavan.utils.DateUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日一练页面
 *
 */
public class DailyPracticeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Two list views: the first shows entries dated today, the second shows every other entry from
     * the same reply.
     */
    private ChildListView listOne, listTwo;
    /**
     * Taken from the "type" extra, or 133 when that extra is absent; sent as "type" in the paper
     * request and passed as "learnType" to the question screen.
     */
    private int type;
    private String typeTitle;
    private DayExamAdapter adapterOne, adapterTwo;
    /**
     * Backing lists for the two adapters; they are cleared and refilled in place and never
     * reassigned, so the adapters only need notifying.
     */
    private List<DailyPracticeBean> currentList=new ArrayList<DailyPracticeBean>();
    private List<DailyPracticeBean> historyList=new ArrayList<DailyPracticeBean>();
    private String courseId;
    /**
     * The row tapped most recently; PaperListener reads it when the reply arrives, so it must be
     * assigned before loadPaper is called.
     */
    private DailyPracticeBean selectedBean;
    /**
     * Replaced with a new listener on every paper request.
     */
    private DailyPracticeActivity.PaperListener paperListener;
    /**
     * "2" for the first spinner entry and "3" for the second; initSpinner overwrites it from
     * preferences, and it is sent to the next screen as "isAnalysisMode".
     */
    private String analysisMode="2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_practice);
        // courseId is null when the extra is missing; in that case the report branch of
        // PaperListener falls back to the selected course.
        courseId = getIntent().getStringExtra("courseId");
        type = getIntent().getIntExtra("type", 133);
        typeTitle = getIntent().getStringExtra("typeTitle");
        initViews();
        GrowingIO.getInstance().track("mryl_open");
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refreshes both lists each time the user returns,
        // for example after finishing a paper.
        requestDayExamList();
    }

    //获取每日一练
    private void requestDayExamList(){
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        // The start date is whatever DateUtil.getDateAfterDays returns for -7, and it is sent as
        // the lower bound of the list.
        params.put("startdate", DateUtil.getDateAfterDays(-7));
        // Request code 1 routes the reply to the first branch of handleJsonResponse.
        requestData(App.apiBaseUrl + "/dayExam/getDayExamList", params, 1);
    }

    private void initViews() {
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        listOne = (ChildListView) findViewById(R.id.id_list_one);
        listTwo = (ChildListView) findViewById(R.id.id_list_two);

        adapterOne = new DayExamAdapter(currentList, context);
        listOne.setAdapter(adapterOne);
        adapterTwo = new DayExamAdapter(historyList, context);
        listTwo.setAdapter(adapterTwo);
        // Both lists share the same click handling: the tapped row is looked up through the
        // adapter view, kept as selectedBean, and its paper id is requested.
        listOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Forwards the click to the analytics agent before handling it.
                VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
                selectedBean = (DailyPracticeBean) arg0.getItemAtPosition(position);
                loadPaper(selectedBean.getPaperid());
            }
        });
        listTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                VdsAgent.onItemClick(this, arg0, arg1, position, arg3);
                selectedBean = (DailyPracticeBean) arg0.getItemAtPosition(position);
                loadPaper(selectedBean.getPaperid());
            }
        });
        initSpinner();
    }

    //初始化选择
    private void initSpinner(){
        Spinner mySpinner = (Spinner)findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item_down);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @Instrumented
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemSelected(this, parent, view, position, id);
                // Positions other than 0 and 1 leave analysisMode unchanged, but it is still
                // written back to preferences.
                if(position==0){
                    analysisMode="2";
                }else if(position==1){
                    analysisMode="3";
                }
                PreferenceStore.getInstance().setDaily(DailyPracticeActivity.this, analysisMode);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reads the saved mode after the listener is attached; any stored value other than "2"
        // selects the second entry, so "3" selects position 1.
        analysisMode= PreferenceStore.getInstance().getDaily(this);
        if(analysisMode.equals("2")){
            mySpinner.setSelection(0, true);
        }else{
            mySpinner.setSelection(1, true);
        }
    }

    /**
     * The reply goes to a new PaperListener instead of handleJsonResponse, and no error listener
     * is passed.
     */
    private void loadPaper(String paperid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("paperid", paperid);
        params.put("type", type+"");
        paperListener = new DailyPracticeActivity.PaperListener();
        VolleyHttpUtil.postForm(App.apiBaseUrl+"/dayExam/getDayExamPaper", params, paperListener, null);
    }
    @Override
    protected void handleJsonResponse(JSONObject resp,int value) {
        super.handleJsonResponse(resp, value);
        // Only request code 1 is handled here; other codes are left to the base class.
        if (value == 1) {
            //获取每日一练题库
            try {
                // Both lists are emptied first so that repeated onResume requests don't add
                // duplicates; a missing, null or empty "list" leaves both lists empty.
                currentList.clear();
                historyList.clear();
                if(resp.has("list")&&resp.optJSONArray("list")!=null&&resp.optJSONArray("list").length()>0){
                    JSONArray list = resp.optJSONArray("list");
                    for (int i=0;i<list.length();i++) {
                        // Each element is turned back into a string and parsed into a
                        // DailyPracticeBean, then placed in one list or the other by whether its
                        // date is today.
                        DailyPracticeBean bean = new Gson().fromJson(list.get(i).toString(), DailyPracticeBean.class);
                        if(DateUtil.isToday(bean.getDate())) {//判断date是否为今天
                            currentList.add(bean);
                        }else{
                            historyList.add(bean);
                        }
                    }
                }
                // If any element fails to parse, the catch skips these notifications, and the
                // lists keep only the entries added before the failure.
                adapterOne.notifyDataSetChanged();
                adapterTwo.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch(v.getId()){
            case R.id.gobcak_iv:
                App.finishSameClass(this);
                break;
        }
    }

    /**
     * Full-screen prompt that can't be cancelled, shown when the paper request returns errcode
     * 20004; the user must either go to the login screen or close this activity.
     */
    public  void showLoginDialog(){
        final Dialog dialog=new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater factory = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View v= factory.inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The window feature is requested before setContentView below, because the platform
        // requires features to be set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        Display disp = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp=window.getAttributes();
        // Sizing the window to the display's height and width lets the transparent layout cover
        // the whole screen.
        lp.height = disp.getHeight();
        lp.width = disp.getWidth();
        window.setAttributes(lp);

        v.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent loginIntent = new Intent(context,ShortMessageLoginActivity.class);
                startActivity(loginIntent);
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closing the prompt also finishes this activity, so the user can't stay on the
                // list without logging in.
                finish();
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * 获取试卷
     *
     */
    class PaperListener implements Response.Listener {

        @Override
        public void onResponse(Object arg0) {
            try {
                JSONObject jsonObject = new JSONObject(arg0.toString());
                int errcode = jsonObject.optInt("errcode");
                String errmsg = jsonObject.optString("errmsg");
                if (errcode== 0) {
                    App app= App.getInstance();
                    TestPaperNew testPaper = TestPaperNew.parse(jsonObject);
                    // The parsed paper is stored on the App instance before the question check, so
                    // it is replaced even when the paper has no questions.
                    app.testPaper=testPaper;
                    // No screen starts when parsing yields null or an empty question list.
                    if (testPaper!=null&&testPaper.getQuestionList().size()>0){
                        Intent it = new Intent();

                        //进行状态检测，未做解读则显示题目，反之则查看报告
                        if (selectedBean.getIsStudy()!=0){
                            it.putExtra("learnType",String.valueOf(type));
                            it.putExtra("typetitle",typeTitle);
                            it.putExtra("unitid",selectedBean.getPaperid());
                            if (TextUtils.equals(testPaper.getState(),"0")){
                                it.putExtra("isAnalysisMode",analysisMode);
                                it.setClass(context, QuestionAct.class);
                            }else if(TextUtils.equals(testPaper.getState(),"1")){
                                // Falls back to the globally selected course when no courseId
                                // extra was given, and keeps it in the field for later use.
                                if (courseId==null) {
                                    courseId= App.getInstance().selectedCourse.getId();
                                }
                                it.putExtra("reportPaperId", testPaper.getPaperid());
                                it.putExtra("testPaper", testPaper);
                                it.putExtra("isAnalysisMode", analysisMode);
                                it.putExtra("courseid", courseId);
                                it.setClass(context, ReportActNew.class);
                            }
                        }else{
                            //进行练习
                            it.putExtra("isAnalysisMode",analysisMode);
                            it.putExtra("learnType",String.valueOf(type));
                            it.putExtra("typetitle",typeTitle);
                            it.putExtra("unitid", selectedBean.getPaperid());
                            it.setClass(context, QuestionAct.class);
                        }
                        startActivity(it);
                    }
                } else if(errcode==10004){
                    context.getResources();
                    showCancelableTwoButtonDialog("升级题库", errmsg, "升级题库", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int witch, View view) {
                            // Fixed extras "upcoursetag" 1 and "fromid" 2 are passed to the
                            // services screen.
                            startActivity(new Intent(context, SelectServicesActivity.class).putExtra("upcoursetag", 1).putExtra("fromid", 2));
                        }
                    }, "放弃", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int witch, View view) {
                            finish();
                        }
                    }, true);
                }else if(errcode==10003){
                    getResources();
                    String msg="您还未签署相关协议，\n请签署后再来学习。";
                    showCancelableTwoButtonDialog(null, msg, "立即签署", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int witch, View view) {
                            context.startActivity(new Intent(context, AgreementDetailsActivity.class).putExtra("courseid", courseId).putExtra("from", false));//跳转详情页
                        }
                    }, "返 回", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(int witch, View view) {
                            finish();
                        }
                    }, true);
                }else if(errcode==20004){
                    showLoginDialog();
                }else {
                    showAlert(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
