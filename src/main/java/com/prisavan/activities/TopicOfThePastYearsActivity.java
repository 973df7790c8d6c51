/*
 * Lists the exam papers of one course, either past-year or mock papers depending on the type in
 * the intent, and opens a chosen paper through PaperLoader. The intent type fixes the title, the
 * unit type sent to the server and an analytics event. Every onResume reloads the whole list:
 * initFields clears it and sends request 1, and handleJsonResponse appends the parsed papers. For
 * past-year papers it may reverse them so the newer year comes first.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SimulationPastExam;
import com.prisavan.utils.PaperLoader;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adapter.SimulationPastExamAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历年真题/模拟试题
 */
public class TopicOfThePastYearsActivity extends BaseActivity {
    //课程与试卷类型
    private String courseId;
    private String titleText;
    /**
     * Intent type, 5 when absent. With 11, unitListType becomes 4; with 5, it is 3. Any other
     * value leaves unitListType at 3, titleText null and no tracking event.
     */
    private int examTypeCode;
    //请求试题类型
    private int unitListType = 3;

    private TextView titleView;

    private List<SimulationPastExam> exams = new ArrayList<>();
    private ListView listView;
    private SimulationPastExamAdapter examAdapter;//试题列表适配器
    private SimulationPastExam selectedExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_topic_of_the_past_years_layout);

        readIntentArgs(getIntent());
        initViews();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void readIntentArgs(Intent intent) {
        //1.获取课程标识courseId
        courseId = intent.getStringExtra("courseId");
        // Falls back to the globally selected course when the intent has no courseId; it can still
        // be null if neither is set.
        if (courseId == null && App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        //2.获取试卷类型type
        //监测是哪种试题类型
        examTypeCode = intent.getIntExtra("type", 5);
        // Types other than 11 and 5 match no case, so nothing here runs for them.
        switch (examTypeCode) {
            case 11:
                titleText = "历年真题";
                unitListType = 4;
                GrowingIO.getInstance().track("lnzt_open");//埋点
                break;
            case 5:
                titleText = "模拟试题";
                unitListType = 3;
                GrowingIO.getInstance().track("mncs_open");//埋点
                break;
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        titleView = findViewById(R.id.tetle_tv);
        examAdapter = new SimulationPastExamAdapter(context, exams);
        // 加载试题列表
        listView = (ListView) findViewById(R.id.topic_past_years_lv);
        listView.setAdapter(examAdapter);

        titleView.setText(titleText);
        listView.setOnItemClickListener(new TopicOfThePastYearsItemClickListener(this));//点击事件
    }

    final void onExamItemClick(AdapterView parent, View itemView, int position, long id) {

        // The clicked paper is read from the adapter through parent. Its unit id tells PaperLoader
        // which paper to load, together with the type, title and course id taken from the intent.
        selectedExam = (SimulationPastExam) parent.getItemAtPosition(position);

        PaperLoader paperLoader = new PaperLoader(this, examTypeCode, titleText, courseId);
        paperLoader.loadLastPaper(selectedExam.getUnitid());
    }

    /**
     * 获取试卷列表
     */
    public void initFields() {
        // Clearing first keeps the list from doubling: every resume calls this method and the
        // reply appends to exams.
        exams.clear();
        examAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("isPageing", "0");
        params.put("type", "" + unitListType);

        showProgress(true);
        requestData(App.apiBaseUrl + "/study/getUnitlist", params, 1);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        switch (requestCode) {
            case 1:
                if (jsonObject.has("unitlist")) {
                    JSONArray unitsArray = jsonObject.optJSONArray("unitlist");
                    boolean b = unitsArray != null && unitsArray.length() > 0;

                    if (b) {
                        // Each element is parsed separately; if get throws, course stays null and
                        // null is still added.
                        for (int i = 0; i < unitsArray.length(); i++) {
                            SimulationPastExam course = null;
                            try {
                                course = new Gson().fromJson(unitsArray.get(i).toString(), SimulationPastExam.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            exams.add(course);
                        }
                    }
                    //4=历年真题，排序
                    if (unitListType == 4 && exams.size() > 1) {
                        // Only the first two titles are compared, and the whole list is reversed
                        // rather than sorted. For example, "2019年…" followed by "2021年…" gives
                        // 2019 < 2021, so the order flips and 2021 comes first. If the first title
                        // is already the newer year, nothing changes.
                        String title1 = exams.get(0).getTitle();
                        String title2 = exams.get(1).getTitle();
                        // The first 6 characters, or the whole title when it is shorter.
                        String substring = title1.substring(0, Math.min(6, title1.length()));
                        String substring2 = title2.substring(0, Math.min(6, title2.length()));

                        if (substring.contains("年") && substring2.contains("年")) {
                            // indexOf finds the first 年, which the check above places within the
                            // first six characters, so s1 and s2 hold the text before it.
                            String s1 = title1.substring(0, title1.indexOf("年"));
                            String s2 = title2.substring(0, title2.indexOf("年"));

                            // Requires at least four digits before "年"; other titles keep the
                            // server's order.
                            if (s1.matches("\\d{4,}") && s2.matches("\\d{4,}")) {
                                Integer year1 = Integer.parseInt(title1.substring(0, title1.indexOf("年")));
                                Integer year2 = Integer.parseInt(title2.substring(0, title2.indexOf("年")));
                                //year1 < year2降序排序（最新的排列最前）
                                if (year1 < year2) {
                                    Collections.reverse(exams);
                                }
                            }
                        }
                    }
                }
                // Runs even when unitlist is missing, so the cleared list then shows empty.
                examAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, which is why onCreate
        // sends no request itself.
        initFields();
    }
}
