/*
 * Loads the courses of one exam from the server and lists them, with the user's currently selected
 * course already marked. On submit, it opens SelectServicesActivity for each marked course.
 * onCreate reads the exam id, binds the views and sends request 1824. handleJsonResponse fills
 * courseList from the network reply, then posts message 1 so that onMessageReceived builds the
 * adapter on the handler. The submit button reads the marked state back from the adapter's items,
 * so it only works once message 1 has been handled.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;
import com.prisavan.utils.EmptyUtils;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.SelectCourseGridAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择升级的科目
 */
public class ChooseUpgradeSubjectsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView subjectListView;
    private TextView submitView;
    private SelectCourseGridAdapter subjectAdapter;
    private int examId;
    /**
     * Filled by handleJsonResponse and handed to the adapter as is; initFields creates it anew,
     * empty, on each call.
     */
    List<SelectCourseGridData> courseList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_upgrade_subjects);
        readExamId(getIntent());
        initViews();
    }

    private void readExamId(Intent intent) {
        // A missing extra reads as 0, which is treated as "no exam given" and replaced by the
        // category id of the app-wide course list, so an examId of 0 is not sent.
        examId = intent.getIntExtra("examId", 0);
        if (examId == 0) {
            examId = App.getInstance().courseList.getCategoryId();
        }
    }

    private void initViews() {
        subjectListView = (ListView) findViewById(R.id.upgrade_subject_lv);
        submitView = (TextView) findViewById(R.id.upgrade_subject_tv);
        submitView.setOnClickListener(this);
        initFields();
    }

    public void initFields() {
        courseList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(this).getSessionid());
        params.put("examId", String.valueOf(examId));
        params.put("uid", App.getAccount(this).getUid());
        // Request code 1824 is what handleJsonResponse matches to recognise this reply.
        requestData(App.apiBaseUrl + "/exam/findCourceByExamId", params, 1824);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        if (requestCode == 1824) {
            try {
                // optInt returns 0 when errcode is absent, so a reply without it is treated as
                // success.
                if (jsonObject.optInt("errcode") == 0) {
                    JSONArray courserArr = jsonObject.getJSONArray("courseList");
                    JSONObject object;
                    for (int i = 0; i < courserArr.length(); i++) {
                        object = courserArr.getJSONObject(i);
                        SelectCourseGridData course = new Gson().fromJson(courserArr.optJSONObject(i).toString(), SelectCourseGridData.class);
                        // Marks the course whose id equals the app's selected course, so it shows
                        // as chosen when the list first appears. getString throws JSONException on
                        // a missing id; the catch below then ends the loop, message 1 is never
                        // posted and the list is not shown.
                        if (object.getString("id").equals(App.getInstance().selectedCourse.getId())) {
                            course.setState(true);
                        }
                        courseList.add(course);
                    }
                    // Adapter creation is deferred to onMessageReceived through the handler
                    // instead of being done in this response callback.
                    handler.obtainMessage(1).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                subjectAdapter = new SelectCourseGridAdapter(courseList, this);
                subjectListView.setAdapter(subjectAdapter);
                subjectListView.setOnItemClickListener(this);
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.upgrade_subject_tv:
                // With no adapter yet, or an empty item list, the user gets the "selection is
                // empty" prompt instead of navigation.
                if (!EmptyUtils.isEmpty2(subjectAdapter) && subjectAdapter.getItems().size() > 0) {
                    for (int i = 0; i < subjectAdapter.getItems().size(); i++) {
                        // Every marked item starts its own SelectServicesActivity; its id travels
                        // as a string in "nodeid", and fromid and upcoursetag are both 1.
                        if (subjectAdapter.getItems().get(i).isState()) {
                            Intent intent = new Intent(this, SelectServicesActivity.class);
                            String id = String.valueOf(subjectAdapter.getItems().get(i).getId());
                            intent.putExtra("fromid", 1);
                            intent.putExtra("nodeid", id);
                            intent.putExtra("upcoursetag", 1);
                            startActivity(intent);
                        }
                    }
                } else {
                    showProgress("选择为空，请重新选择");
                }
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only forwards the event to VdsAgent; no selection logic runs here.
        VdsAgent.onItemClick(this, parent, view, position, id);
    }

}
