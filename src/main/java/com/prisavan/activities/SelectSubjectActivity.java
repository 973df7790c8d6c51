/*
 * This screen lets the user pick courses of an exam category and saves that choice to the server.
 * onCreate reads the intent extras and calls requestCourses, which posts to the course endpoint
 * and sends the parsed list back through the handler as message 1824. onMessageReceived then calls
 * setupViews, which binds the list and keeps selectedCourses in step with item taps. The ok view
 * removes duplicates, refuses an empty choice, calls saveInterestCourses and clears two preference
 * keys. When the save succeeds, saveInterestCourses opens MainActivity with extras picked from
 * classMode and showUnit.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import adapter.CourseAdapter;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.DensityUtil;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.MyRecycleView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择订阅的科目
 */
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {
    private MyRecycleView subjectRecycleView;
    private CourseAdapter adapter;
    private TextView okView;
    private MyScrollView scrollView;
    private TextView titleView;
    /**
     * setupViews may replace this list with a copy of allCourses before handing it to
     * CourseAdapter. After that, the item listener adds to and removes from this same list object.
     */
    public List<HomeSelectCourse.CourseListBean> selectedCourses = new ArrayList<>();
    private String examId;
    private List<String> courseNames = new ArrayList<>();
    /**
     * Read from the "isClass" extra, default 0. It only chooses which MainActivity extras follow a
     * successful save.
     */
    private int classMode;
    /**
     * Static, so it is shared by every instance. onCreate sets it from the intent, and each
     * requestCourses response overwrites it, so the value last written is the one passed to
     * saveInterestCourses.
     */
    private static int showUnit;
    /**
     * Stays an empty list unless the App cache holds a course list. It is only read in setupViews
     * to preselect courses.
     */
    private List<HomeSelectCourse.CourseListBean> allCourses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_corse_layout);
        Intent intent = getIntent();
        // The literal "1189" has no comma, so this branch is always taken and examId, the category
        // the choice is saved under, is always "1189".
        if (!"1189".contains(",")) {
            examId = "1189";
        } else {
            examId = intent.getStringExtra("examinid");
        }

        // Defaults to 0 when the extra is absent, which gives the showtag 1 path after saving.
        classMode = intent.getIntExtra("isClass", 0);
        // This intent value is provisional: the course response replaces it, even when that
        // response's errcode is not 0.
        showUnit = intent.getIntExtra("isShowUnit", 0);

        // Courses arrive asynchronously as message 1824; views are only bound in setupViews once
        // that message is handled, so no view field is set until then.
        // The courses listed are those of the exam picked on the exam screen, else the category's.
        requestCourses(context, handler, intent.getStringExtra("examinid") != null ? intent.getStringExtra("examinid") : examId);
        // This assigns the cached list itself. setupViews copies it before any change, so edits to
        // selectedCourses never touch the cache.
        if (App.getInstance().courseList != null && App.getInstance().courseList.getCourseList() != null) {
            allCourses = App.getInstance().courseList.getCourseList();
        }
    }

    /**
     * Binds the course list and the scroll-driven title. When examId matches the cached category,
     * selectedCourses starts as a copy of allCourses, so the cached home selection changes only
     * when the choice is saved.
     */
    private void setupViews(final List<HomeSelectCourse.CourseListBean> courses) {
        // For example, when the cached categoryId is 1189 and matches examId, every cached course
        // starts as selected. Otherwise selectedCourses keeps whatever it already holds.
        if (!TextUtils.isEmpty(examId) && App.getInstance().courseList != null
                && examId.equals(String.valueOf(App.getInstance().courseList.getCategoryId()))) {
            selectedCourses = new ArrayList<>(allCourses);
        }
        okView = findViewById(R.id.select_ok_tv);
        titleView = findViewById(R.id.tetle_tv);
        scrollView = findViewById(R.id.myscroll_sv);
        // The adapter shows the server's courses, while selectedCourses holds the current choice.
        adapter = new CourseAdapter(courses, selectedCourses);
        subjectRecycleView = (MyRecycleView) findViewById(R.id.subjectlist_rv);

        okView.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SelectSubjectActivity.this);
        subjectRecycleView.setLayoutManager(linearLayoutManager);
        adapter.setOnItemSelectListener(new CourseAdapter.OnItemSelectListener() {
            @Override
            public void onItemClick(View v) {
                // The view's own selected flag is the toggle state, so each tap flips it and
                // updates the list to match.
                if (v.isSelected()) {
                    v.setSelected(false);
                    // The layout position of the tapped row is used as the index into courses, the
                    // list the adapter was built from.
                    int pos = subjectRecycleView.getChildLayoutPosition(v);
                    // Entries are matched by id, not by object. This also removes preselected
                    // beans copied from the cache, which are different objects from the
                    // Gson-parsed ones, along with any duplicates that share the id.
                    String courseId = courses.get(pos).getId();
                    // Counting down, so removing at i skips no entry.
                    for (int i = selectedCourses.size() - 1; i >= 0; i--) {
                        if (courseId.equals(selectedCourses.get(i).getId())) {
                            selectedCourses.remove(i);
                        }
                    }
                } else {
                    v.setSelected(true);
                    int pos = subjectRecycleView.getChildLayoutPosition(v);
                    HomeSelectCourse.CourseListBean selectedCourse = courses.get(pos);
                    selectedCourses.add(selectedCourse);
                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });
        subjectRecycleView.setAdapter(adapter);

        scrollView.setOnScrollChangeListener(new MyScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int scrollY) {
                // pixels is scrollY after a px→dp→px round trip, so it can differ from scrollY by
                // DensityUtil's rounding. The title shows only when it is strictly above 300.
                int dp = DensityUtil.pxToDp(SelectSubjectActivity.this, scrollY);
                int pixels = DensityUtil.dp2px(SelectSubjectActivity.this, dp);
                if (pixels > 300) {
                    titleView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(titleView, View.GONE);
                }
            }
        });
    }


    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1824:
                // A null obj is ignored, and the views are then never bound. arg1 carries
                // showUnit, but only obj is read here.
                if (msg.obj != null) setupViews((List<HomeSelectCourse.CourseListBean>) msg.obj);
                break;
            default:
                super.onMessageReceived(msg);
        }
    }

    /**
     * The result never comes back as a return value. It arrives only as message 1824 on the given
     * handler, and a nonzero errcode just logs errmsg, so no message is sent.
     */
    public static void requestCourses(final Context context, final Handler handler, final String id) {
        HashMap<String, String> params = new HashMap<>();

        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", id);
        params.put("uid", App.getAccount(context).getUid());

        VolleyHttpUtil.postForm(App.apiBaseUrl + "/exam/findCourceByExamId", params,
                (String responseStr) -> {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(responseStr);
                        int code = jo.optInt("errcode");
                        // optInt yields 0 when the key is absent. This write happens before the
                        // errcode check, so a failed response also resets showUnit.
                        showUnit = jo.optInt("isShowUnit");
                        if (code == 0) {
                            JSONArray ja = jo.getJSONArray("courseList");
                            List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject object = ja.optJSONObject(i);
                                // Each element is parsed into its own bean with a fresh Gson, in
                                // server order.
                                HomeSelectCourse.CourseListBean course = new Gson().fromJson(object.toString(), HomeSelectCourse.CourseListBean.class);
                                courses.add(course);
                            }
                            // showUnit goes in arg1 and -1 in arg2; the course list is the message
                            // object.
                            handler.obtainMessage(1824, showUnit, -1, courses).sendToTarget();
                        } else {
                            LogUtil.info("VolleyHttpUtil", jo.optString("errmsg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, (VolleyError error) -> {
                    showNetworkErrorToast(context);
                });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.select_ok_tv:
                // The inner loop runs from the end down to i+1, so a removal never shifts an index
                // still to be checked. For example, [A,B,A] becomes [A,B], using CourseListBean's
                // equals.
                for (int i = 0; i < selectedCourses.size(); i++) {
                    for (int j = selectedCourses.size() - 1; j > i; j--) {
                        if (selectedCourses.get(i).equals(selectedCourses.get(j))) {
                            selectedCourses.remove(j);
                        }
                    }
                }
                // An empty selection is refused; at least one course is saved.
                if (selectedCourses.size() == 0) {
                    // break leaves the switch here, so nothing is saved and no preference is
                    // cleared.
                    showAlert("至少选择一项");
                    break;
                } else {
                    // The save is asynchronous, so the two removals below run at once, before the
                    // server has answered.
                    saveInterestCourses(context, selectedCourses, examId, classMode, showUnit);
                    // Per-user preferences live in a file named "user_" plus the uid.
                    SharedPreferences sp1 = context.getSharedPreferences("user_" + App.getAccount(context).getUid(), MODE_PRIVATE);
                    sp1.edit().remove("default_course").apply();
                    // The saved course list goes too, so MainActivity asks for the chosen courses.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove("App_category").apply();
                }
                break;
            default:
                break;


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Course ids are sent as one comma-joined string, e.g. ids 12 and 34 give "12,34", and an
     * empty list gives "". On errcode 0, classMode 1 with showUnit 1 opens MainActivity with
     * showtag 2. classMode 0, or classMode 1 with showUnit 0, opens it with showtag 1. Any other
     * pair, or a nonzero errcode, opens nothing.
     */
    public static void saveInterestCourses(final Context context, List<HomeSelectCourse.CourseListBean> beans,
                                           final String examId, int classMode, int showUnit) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < beans.size(); i++) {
            sb.append(beans.get(i).getId());
            // A comma goes only between ids, never after the last one.
            if (i != beans.size() - 1) {
                sb.append(",");
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // examId is sent as the category id the choice is stored under.
        params.put("categoryId", examId);
        params.put("courseIdList", sb.toString());

        VolleyHttpUtil.postForm(App.apiBaseUrl + "/exam/addUserInterestCourse", params,
                (String responseStr) -> {
                    try {
                        JSONObject object = new JSONObject(responseStr);
                        int code = object.optInt("errcode");
                        if (code == 0) {
                            if (classMode == 1) {
                                if (showUnit == 1) {
                                    //请求成功,开始跳转主页面
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 2);
                                    context.startActivity(intent);
                                } else if (showUnit == 0) {
                                    //请求成功,开始跳转主页面
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("tag", 1);
                                    intent.putExtra("showtag", 1);
                                    context.startActivity(intent);
                                }
                            } else if (classMode == 0) {
                                //请求成功,开始跳转主页面
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("tag", 1);
                                intent.putExtra("showtag", 1);
                                context.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, (VolleyError error) -> {
                    showNetworkErrorToast(context);
                });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
