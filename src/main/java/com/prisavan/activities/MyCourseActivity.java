/*
 * Lists the courses the user has bought and links to the VIP course screen. onCreate sets up the
 * RecyclerView, then requestCourses asks the server for the list. handleResponse parses the reply
 * into courses and posts message 1, and onMessageReceived then shows either the list or the
 * empty-state tips, based on that field.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyCourse;
import com.prisavan.utils.IpUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.MyCourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity {
    private RecyclerView courseRv;
    private MyCourseAdapter adapter;
    private List<MyCourse> courses = new ArrayList<>();
    private LinearLayout tipsLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_layout);
        // Views come first so that the adapter and tipsLl exist by the time a reply is displayed.
        initViews();
        initFields();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }


    private void initViews() {
        tipsLl = findViewById(R.id.tips_ll);
        courseRv = findViewById(R.id.my_course_rv);
        adapter = new MyCourseAdapter(context);
        courseRv.setLayoutManager(new LinearLayoutManager(this));
        courseRv.setAdapter(adapter);
        findViewById(R.id.select_buy_course_tv).setOnClickListener(new MyCourseClickListener(this));
    }

    /**
     * Opens the VIP course screen only when IpUtils reports a network; otherwise a network error
     * toast is shown and nothing starts.
     */
    final void onSelectBuyClick(View v) {
        if (IpUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(MyCourseActivity.this, VIPCoursesActivity.class);
            startActivity(intent);
        } else {
            showNetworkErrorToast();
        }
    }


    public void initFields() {
        requestCourses(true);
    }

    public void requestCourses(boolean isShowDialog) {
        // Only page 1 with size 50 is requested, with market from App.channel and categoryId from
        // the app-wide course list.
        HashMap<String, String> map = new HashMap<>(16);
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("pageCurrent", String.valueOf(1));
        map.put("pageSize", String.valueOf(50));
        map.put("market", App.channel);
        map.put("categoryId", App.getInstance().courseList.getCategoryId() + "");
        // 0x10000 + 9 (0x10009) is the id handleResponse matches; other ids go to the base class.
        requestData(App.apiBaseUrl + "/myStudyCenter/findMyCourseList", map, 0x10000 + 9, isShowDialog, true);
    }

    @Override
    protected void handleResponse(String response, int requestID, Object obj) throws Exception {
        if (requestID == 0x10000 + 9) {
            // Malformed text makes the JSONObject constructor throw, and the exception leaves
            // through the throws clause.
            JSONObject res = new JSONObject(response);
            if (res.optInt("errcode") == 0) {
                JSONArray array = res.optJSONArray("courseList");
                // For a non-empty courseList, Gson turns each element into a MyCourse, which is
                // appended to courses. An empty or missing array clears courses, and a non-zero
                // errcode leaves it untouched.
                if (array != null && array.length() > 0) {
                    for (int i = 0, count = array.length(); i < count; i++) {
                        MyCourse course = new Gson().fromJson(array.get(i).toString(), MyCourse.class);
                        courses.add(course);
                    }
                } else {
                    courses.clear();
                }
            }
            // Message 1 is posted for every reply with this id, even on error, so the screen is
            // refreshed from whatever courses now holds.
            handler.sendEmptyMessage(1);
        } else {
            super.handleResponse(response, requestID, obj);
        }
    }

    @Override
    protected void onMessageReceived(Message paramMsg) {
        if (paramMsg.what == 1) {
            // Example: two parsed courses show the list and hide the tips, while zero courses hide
            // the list and show the tips.
            if (courses.size() > 0) {
                courseRv.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(courseRv, View.VISIBLE);
                adapter.updateCourses(courses);
                tipsLl.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tipsLl, View.GONE);
            } else {
                courseRv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(courseRv, View.GONE);
                tipsLl.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipsLl, View.VISIBLE);
            }
        }
    }
}
