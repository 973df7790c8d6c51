/*
 * Shows the VIP course pages for the exam category stored in App.getInstance().courseList.
 * onCreate reads that category id, and checkCategoryAndLoad either sends the user to MainActivity
 * to pick one or calls requestExams. handleJsonResponse parses the reply with request code 1680,
 * stores the matching category in currentExam and posts message 1680. onMessageReceived then runs
 * showExamTabs, which builds one tab and one CourseListFragment per exam. The top chooser dialog
 * lists the same exams in a grid, and a pick moves both the ViewPager and the TabLayout through
 * selectCurrentTab, with selectedIndex and currentExam as the shared state.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.fragments.CourseListFragment;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.ScrollableViewPager;
import com.prisavan.view.MessageDialogBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CoursePagerAdapter;
import adapter.ExamGridAdapter;
import dialog.BottomChooserDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:VIP课程
 */
public class VIPCoursesActivity extends BaseActivity implements View.OnClickListener {


    //选择考试按钮
    private ImageView chooseButton;
    //选择考试中，当前选择的考试id
    private String selectedExamId;
    //当前考试分类
    private ExamByCategory currentExam;
    //选题按钮gridview适配器
    private ExamGridAdapter gridAdapter;
    //内容区域和考试列表项
    private ScrollableViewPager coursePager;
    private TabLayout tabLayout;
    /**
     * Holds one CourseListFragment per exam of currentExam, in tab order; showExamTabs clears and
     * refills it before handing it to pagerAdapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CoursePagerAdapter pagerAdapter;
    private LinearLayout noDataLayout;
    private LinearLayout listLayout;
    /**
     * Position of the exam tab to show, shared by the reply handler, the grid chooser and
     * selectCurrentTab; it starts at 0, so the first tab is the default.
     */
    private int selectedIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcourses);

        //获取当前选择的考试
        if (App.getInstance().courseList != null) {
            // This stores the category id as a string. The reply handler compares it with the
            // categories' ids, and the category's first exam tab is shown.
            selectedExamId = String.valueOf(App.getInstance().courseList.getCategoryId());
        }

        initFields();

        //未选考试提示选择考试，选了考试请求考试列表
        checkCategoryAndLoad();

    }


    private void initFields() {
        coursePager = findViewById(R.id.select_course_vp);
        coursePager.setScanScroll(false);
        chooseButton = findViewById(R.id.id_to_choose);
        chooseButton.setOnClickListener(this);
        listLayout = findViewById(R.id.id_ll);
        noDataLayout = findViewById(R.id.no_data);
        tabLayout = findViewById(R.id.course_exam_tab);
        // The adapter is created once here and only gets its pages later in showExamTabs, after
        // the exam list has arrived.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());


    }


    private void checkCategoryAndLoad() {
        // An empty id means no category was stored when the activity was created; the alert's
        // button opens MainActivity with showtag 1 and no request is sent.
        if (TextUtils.isEmpty(selectedExamId)) {
            showAlert("请前往首页选择考试后重试~", (dialog, which) -> startActivity(new Intent(context, MainActivity.class).putExtra("showtag", 1)));
            return;
        }
        requestExams();
    }


    private void showExamTabs() {

        if (currentExam.getExamList() != null && currentExam.getExamList().size() > 0) {
            listLayout.setVisibility(View.GONE);
            fragments.clear();
            // Tab i and fragment i come from the same exam, so their positions line up; each
            // fragment gets the category id and that exam's id.
            for (int i = 0; i < currentExam.getExamList().size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(currentExam.getExamList().get(i).getShorttitle()));
                fragments.add(CourseListFragment.newInstance(currentExam.getId(), currentExam.getExamList().get(i).getId()));
            }
            pagerAdapter.setData(fragments, currentExam.getExamList());
            coursePager.setAdapter(pagerAdapter);
            // Linking the pager after setAdapter makes tab clicks and page changes follow each
            // other.
            tabLayout.setupWithViewPager(coursePager);

            // Runs last, once tabs exist, because selectCurrentTab relies on getTabAt finding the
            // tab.
            selectCurrentTab();
        } else {
            LogUtil.error(className, "数据错误：curBigExam 为空（考试列表为空）------");
            // The positive button reruns requestExams, which fetches the whole category list
            // again.
            MessageDialogBuilder.create(context).setMessage(getString(R.string.unknown_error)).setPositiveButton("确定", (dialog, which) -> requestExams());

        }
    }


    private void selectCurrentTab() {
        // The -1 check covers the value TabLayout.getSelectedTabPosition gives when no tab is
        // selected, which setupGridChooser may copy into selectedIndex.
        if (selectedIndex > -1) {
            if (tabLayout.getTabAt(selectedIndex) != null) {
                // Both the pager page and the tab are set so they show the same exam.
                coursePager.setCurrentItem(selectedIndex);
                tabLayout.getTabAt(selectedIndex).select();
            }
        }
    }


    private void requestExams() {
        // onRequestError and the no-match branch of handleJsonResponse are the places here that
        // call dismissProgress.
        super.showProgress(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        // No category is sent; the client picks it from the returned industryList. The reply comes
        // back to handleJsonResponse with code 1680, or to onRequestError on failure.
        requestData(App.apiBaseUrl + "/exam/findExamByCategory", params, 1680, true, false);
    }


    @Override
    protected void onRequestError(int reqcode) {
        super.dismissProgress();
        // Hides both content views and shows the empty-state layout after a failed load.
        listLayout.setVisibility(View.GONE);
        coursePager.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        showNetworkErrorToast();
    }


    @Override
    protected void handleJsonResponse(JSONObject response, int actionId) {
        // Visibility is restored before parsing, undoing onRequestError's layout after a
        // successful retry.
        coursePager.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        if (actionId == 1680) {
            // Only errcode 0 is processed here; other codes get no action in this method.
            if (response.optInt("errcode") == 0) {
                JSONArray array = response.optJSONArray("industryList");
                if (array != null && array.length() > 0) {
                    Gson gson = new Gson();
                    // Categories are checked in array order and the loop stops at the first that
                    // leaves currentExam set. Example: with the match at index 1, index 0 only
                    // logs and dismisses progress, then index 1 posts the message. currentExam is
                    // not reset first, so a value from an earlier reply passes the check on index
                    // 0.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.optJSONObject(i);
                        // Each array element is mapped by Gson onto ExamByCategory through its
                        // JSON text.
                        ExamByCategory item = gson.fromJson(o.toString(), ExamByCategory.class);
                        if (item != null && item.getExamList() != null) {
                            for (int j = 0; j < item.getExamList().size(); j++) {
                                // selectedExamId is called without a null check. This path is
                                // reached only after checkCategoryAndLoad has confirmed it is not
                                // empty. It holds the category's id, so it picks the category.
                                if (selectedExamId.equals(item.getId())) {
                                    selectedIndex = j;
                                    currentExam = item;
                                    break;
                                }
                            }
                        }

                        if (currentExam != null) {
                            //通知UI处理
                            handler.obtainMessage(actionId).sendToTarget();
                            break;
                        } else {
                            LogUtil.error(className, "curBigExam 为空~~~~~~~");
                            super.dismissProgress();
                        }
                    }
                } else {
                    LogUtil.error(className, "获取数据错误：industryList为空");
                    // A missing or empty industryList shows a load-failure alert.
                    showAlert("加载数据失败~");
                }

            }
        } else {
            // Other request codes go to BaseActivity's handling.
            super.handleJsonResponse(response, actionId);
        }
    }


    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1680:
                showExamTabs();
                break;
            default:
                super.onMessageReceived(msg);
        }
    }


    //设置考试列表
    private void setupGridChooser(GridView gridView, BottomChooserDialog dialog) {
        if (currentExam != null) {
            // Built from currentExam; until a reply has set it, the grid gets no adapter.
            gridAdapter = new ExamGridAdapter(1, this, null, currentExam);
            gridView.setAdapter(gridAdapter);
            // selectedIndex is re-read from the tab bar so the grid highlights the tab the user is
            // on, including after direct tab clicks.
            selectedIndex = tabLayout.getSelectedTabPosition();
            gridAdapter.setSelectedIndex(selectedIndex);

            gridView.setOnItemClickListener((parent, view, position, id) ->
                    onExamChosen(dialog, parent, view, position, id));
        }

    }

    final void onExamChosen(BottomChooserDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        //切换考试
        if (position != selectedIndex) {
            selectedIndex = position;
            gridAdapter.setSelectedIndex(position);

            // From here selectedExamId holds an exam id rather than the category id read in
            // onCreate.
            selectedExamId = currentExam.getExamList().get(position).getId();
            selectCurrentTab();

            dialog.dismiss();
        } else {
            dialog.dismiss();
        }

    }

    /**
     * Closes the given dialog for the close button's listener.
     */
    static void dismissDialog(BottomChooserDialog dialog, View v) {
        dialog.dismiss();
    }

    //选择考试dialog
    private void showChooserDialog() {
        View view = View.inflate(context, R.layout.dialog_show, null);
        final BottomChooserDialog dialog = new BottomChooserDialog(context, view);

        //弹窗位于顶部
        Window dialogWindow = dialog.getWindow();
        // The dialog is anchored to the top of the screen with no horizontal offset.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.TOP;

        TextView tvClose = view.findViewById(R.id.id_close);
        tvClose.setOnClickListener(v -> dismissDialog(dialog, v));
        GridView gridView = (GridView) view.findViewById(R.id.id_grid_choose);

        // The grid is filled before show, so the dialog opens with the current exam highlighted.
        setupGridChooser(gridView, dialog);
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        // Only the choose button is handled here.
        switch (v.getId()) {
            case R.id.id_to_choose:
                showChooserDialog();
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }
}
