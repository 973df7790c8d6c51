/*
 * Shows the parts of one bought course and opens each part when tapped. The MyCourse from the
 * "course" extra supplies the title and the courseId for requestDetails, which runs on every
 * onResume. Its reply fills details, and message 1 switches between the list and the tips. A tap
 * writes the course into app-wide state, then uses the part's title and remaining time to open
 * content, show a renewal dialog, or only save the course choice. onRenewClick sends renewal on to
 * SelectServicesActivity.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.MyCourse;
import com.prisavan.bean.MyCourseDetail;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.PracticeNavigator;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CourseDetailAdapter;
import app.advert.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课程
 */
public class MyCourseDetailActivity extends BaseActivity {
    private RecyclerView courseRv;
    private CourseDetailAdapter adapter;
    private List<MyCourseDetail> details = new ArrayList<>();
    private MyCourse course;
    private RelativeLayout tipsRl;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_course_detail_layout);
        // Must be set before initViews, which reads the course name for the title.
        course = (MyCourse) getIntent().getSerializableExtra("course");
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting here instead of in onCreate reloads the parts each time the screen returns,
        // such as after the renewal flow.
        initFields();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initViews() {
        tipsRl = findViewById(R.id.tips_ll);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setText(course.getCourseName());
        courseRv = findViewById(R.id.my_course_detail_rv);
        adapter = new CourseDetailAdapter(context);
        courseRv.setLayoutManager(new LinearLayoutManager(this));
        courseRv.setAdapter(adapter);
        // pos indexes details, the same list handed to adapter.updateDetails, so the two must stay
        // in step.
        adapter.setListener(pos -> {
            MyCourseDetail detail = details.get(pos);
            HomeSelectCourse.CourseListBean bean = new HomeSelectCourse.CourseListBean();
            List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
            bean.setId(course.getCourseId());
            bean.setTitle(course.getCourseName());
            courses.add(bean);
            // "1" in isShowUnit shows MainActivity's static classBar; any other value hides it.
            if ("1".equals(course.getIsShowUnit())) {
                RelativeLayout classBar = MainActivity.classBar;
                classBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(classBar, View.VISIBLE);
            } else {
                RelativeLayout classBar = MainActivity.classBar;
                classBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(classBar, View.GONE);
            }
            App.getInstance().courseList.setCourseList(courses);
            // parseInt throws NumberFormatException if categoryId or isShowUnit is not a whole
            // number.
            App.getInstance().courseList.setCategoryId(Integer.parseInt(course.getCategoryId()));
            App.getInstance().courseList.setIsShowUnit(Integer.parseInt(course.getIsShowUnit()));
            App.getInstance().courseList.setExamTitle(course.getExamTitle());
            App.getInstance().selectedCourse.setId(course.getCourseId());
            App.getInstance().selectedCourse.setTitle(course.getCourseName());
            // The branches below treat diff > 0 as still valid and diff <= 0 as expired.
            long diff = DateUtils.getTimeDifference(DateUtils.getCurrentTime(), detail.getEndTime());
            // The saved course list goes, so home asks for the course saved here (as the subject choice does).
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("App_category").apply();
            // Only a chapter part (title contains "章节课") that is still valid goes to the else
            // branch, which saves the course with mode 1 and the unit flag. Every other part saves
            // with 2 and 0 and then follows one of three paths. An expired part shows the renewal
            // dialog, a "热门试卷" title opens HotPaperActivity, and anything else goes to
            // PracticeNavigator. Example: an expired chapter part lands here and gets the dialog.
            if (!(detail.getTitle().contains("章节课") && diff > 0)) {
                SelectSubjectActivity.saveInterestCourses(context, courses, course.getCategoryId(), 2, 0);
                if (diff <= 0) {
                    @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.act_mycourse_dialog, null);
                    CustomDialog dialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                    dialog.findViewById(R.id.cancel_tv).setOnClickListener(new MyCourseDetailClickListener(dialog));
                    //续费
                    dialog.findViewById(R.id.renew_tv).setOnClickListener(new MyCourseDetailItemClickListener(this, detail, courses, dialog));
                    // Returning stops an expired part from also opening its content.
                    return;
                }
                if (detail.getTitle().contains("热门试卷")) {
                    Intent intent = new Intent(context, HotPaperActivity.class);
                    context.startActivity(intent);
                } else {
                    // module must parse as an int, and context must be a BaseActivity for the cast
                    // to succeed.
                    PracticeNavigator navigator = new PracticeNavigator(Integer.parseInt(detail.getModule()), detail.getTitle(), (BaseActivity) context);
                    navigator.launchActivity();
                }
            } else {
                SelectSubjectActivity.saveInterestCourses(context, courses, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
            }
        });
    }

    static final void onCancelClick(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * fromid starts at 1 and stays 1 for "考前押题" parts. "高频题库", "高频考点" and "高频易错" give 3, and only
     * "高频题库" also sets highBuy. Other titles give 2 plus upcoursetag 1. Example: "高频易错" sends
     * fromid 3 and no highBuy.
     */
    final void onRenewClick(MyCourseDetail detail, List<HomeSelectCourse.CourseListBean> courses, CustomDialog dialog, View v) {
        Intent intent = new Intent();
        int fromid = 1;
        if (detail.getTitle().contains("章节课")) {
            // A chapter part only saves the course choice; no screen opens and the dialog stays
            // up.
            SelectSubjectActivity.saveInterestCourses(context, courses, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
        } else {
            if (!detail.getTitle().contains("考前押题")) {
                if (detail.getTitle().contains("高频题库") || detail.getTitle().contains("高频考点") || detail.getTitle().contains("高频易错")) {
                    fromid = 3;
                    if (detail.getTitle().contains("高频题库")) {   //专门是高频题库
                        intent.putExtra("highBuy", true);
                    }
                } else if (detail.getTitle().contains("章节课")) {
                    SelectSubjectActivity.saveInterestCourses(context, courses, course.getCategoryId(), 1, Integer.parseInt(course.getIsShowUnit()));
                    fromid = 0;
                } else {
                    fromid = 2;
                    intent.putExtra("upcoursetag", 1);
                }
            }
            // Every non-chapter title reaches here, so SelectServicesActivity gets module, nodeid
            // and fromid before the dialog closes.
            intent.putExtra("module", detail.getModule());
            intent.putExtra("nodeid", detail.getMemberSystemId());
            intent.putExtra("fromid", fromid);
            intent.setClass(context, SelectServicesActivity.class);
            context.startActivity(intent);
            dialog.dismiss();
        }
    }


    public void initFields() {
        requestDetails(true);
    }

    public void requestDetails(boolean isShowDialog) {
        HashMap<String, String> map = new HashMap<>(16);
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("market", App.channel);
        map.put("courseId", course.getCourseId());
        // 0x10000 + 16 (0x10010) is the id handleResponse matches.
        requestData(App.apiBaseUrl + "/myStudyCenter/findMyCourseDetail", map, 0x10000 + 16, isShowDialog, true);
    }

    @Override
    protected void handleResponse(String response, int requestID, Object obj) throws Exception {
        if (requestID == 0x10000 + 16) {
            // Clearing first makes each reload from onResume replace the list instead of adding to
            // it. A non-zero errcode therefore leaves the list empty, and the tips show.
            details.clear();
            JSONObject res = new JSONObject(response);
            if (res.optInt("errcode") == 0) {
                JSONArray array = res.optJSONArray("courseList");
                if (array != null && array.length() > 0) {
                    for (int i = 0, count = array.length(); i < count; i++) {
                        MyCourseDetail detail = new Gson().fromJson(array.get(i).toString(), MyCourseDetail.class);
                        details.add(detail);
                    }
                } else {
                    details.clear();
                }
            }
            // Sent for every reply with this id, so the view is refreshed from details after each
            // reload.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message paramMsg) {
        if (paramMsg.what == 1) {
            // Non-empty details fill the adapter and hide the tips; otherwise the list is hidden
            // and the tips show.
            if (details.size() > 0) {
                courseRv.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(courseRv, View.VISIBLE);
                adapter.updateDetails(details);
                tipsRl.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tipsRl, View.GONE);
            } else {
                courseRv.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(courseRv, View.GONE);
                tipsRl.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tipsRl, View.VISIBLE);
            }
        }
    }
}
