/*
 * Lets the user pick an exam category and opens SelectSubjectActivity for the chosen entry.
 * onCreate reads the "isClass" extra and calls loadExams, which tests a fixed string to choose
 * between bindExams(null) and initFields. initFields posts the session id to findExamByCategory
 * with Volley and passes the parsed categories to bindExams. bindExams fills the list with either
 * an ExamCategoryAdapter or an ExamEntry stage adapter, preselects the entry matching App's
 * courseList category, and shows the title bar once the view is scrolled past 300. Taps arrive
 * either through the ExamItemListener callback onItemClick or through onExamSelected, and both end
 * in openSubjectActivity.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.ListViewForScrollView;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.ExamCategoryAdapter;
import adapter.ExamEntry;
import adapter.ExamListAdapterHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExaminActivity extends BaseActivity implements ExamListAdapterHost.ExamItemListener {
    private ListViewForScrollView examListView;//考试界面考试列表
    private com.prisavan.view.MyScrollView scrollView;//自定义滑动视图

    private List<ExamByCategory> examList = new ArrayList<>();
    /**
     * Set in bindExams to the exam whose id matches courseList's category id; it stays null when
     * nothing matches, yet onItemClick reads its id.
     */
    public ExamByCategory.ExamListBean selectedExam = null;
    private RelativeLayout titleRl;//考试列表标题
    private ExamCategoryAdapter examAdapter = null;
    /**
     * Passed on unchanged as the "isClass" extra.
     */
    private int examClass;
    /**
     * Display labels for the stage adapter, index-aligned with the stage id array built in
     * bindExams.
     */
    private String[] stages = new String[]{"幼儿教师资格考试", "小学教师资格考试", "中学教师资格考试"};//此处为资格考试阶段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_select_examin_layout);
        examClass = getIntent().getIntExtra("isClass", 0);
        loadExams();
    }

    /**
     * 判断加载考试列表数据
     */
    private void loadExams() {
        if ("1189".contains(",")) {
            bindExams(null);
        } else {
            initFields();
        }
    }

    /**
     * 加载考试列表目录数据
     *
     * @param list
     */
    private void bindExams(List<ExamByCategory> list) {
        // The views are found here, not in onCreate, so they stay null until bindExams runs.
        scrollView = (MyScrollView) findViewById(R.id.myscroll_sv);
        examListView = (ListViewForScrollView) findViewById(R.id.examin_lv);
        titleRl = (RelativeLayout) findViewById(R.id.tetle_rl);
        int i = -1;
        // Every exam in every category is checked, and when several ids match, the last one wins.
        if (list != null && list.size() > 0) {
            for (int l = 0; l < list.size(); l++) {
                for (int m = 0; m < list.get(l).getExamList().size(); m++) {
                    if (App.getInstance().courseList != null && list.get(l).getExamList().get(m).getId()
                            .equals(String.valueOf(App.getInstance().courseList.getCategoryId()))) {
                        selectedExam = list.get(l).getExamList().get(m);
                    }
                }
            }
            examAdapter = new ExamCategoryAdapter(this, list);
            examListView.setAdapter(examAdapter);
        } else if ("1189".contains(",")) {
            final ExamEntry stageAdapter = new ExamEntry(this, stages);
            examListView.setAdapter(stageAdapter);
            final String[] stageIds = "1189".split(",");
            // Preselection needs a courseList with a positive category id; the matching index in
            // stageIds is also the row index.
            if (App.getInstance().courseList != null && App.getInstance().courseList.getCategoryId() > 0) {
                for (int j = 0; j < stageIds.length; j++) {
                    if (stageIds[j].equals("" + App.getInstance().courseList.getCategoryId())) {
                        i = j;
                        break;
                    }
                }
                if (i > -1 && i < stageIds.length) {
                    stageAdapter.setSelectedIndex(i);//设置科目的参数选择
                }
            }
            examListView.setOnItemClickListener((parent, view, position, id) ->
                    onExamSelected(stageAdapter, stageIds, parent, view, position, id));
        }


        //滚动超过一定距离时显示标题栏
        scrollView.setOnScrollChangeListener(scrollY -> {
            // Converting to px and back roughly returns scrollY: at density 2, a scrollY of 301
            // becomes 602 px and then 301, which passes the 300 check and shows the title bar.
            int yf = pxToDp(SelectExaminActivity.this, dpToPx(SelectExaminActivity.this, scrollY));
            if (yf > 300) {
                titleRl.setVisibility(View.VISIBLE);
            } else {
                titleRl.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 转换dp
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density; // 获取当前手机的像素密度
        // Adding 0.5 rounds positive results to the nearest integer: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 转换px参数
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density; // 获取当前手机的像素密度
        // Example: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which truncates to 3 dp.
        return (int) (pxValue / scale + 0.5f); // 转换px
    }

    /**
     * 加载考试列表数据
     */

    public void initFields() {
        HashMap<String, String> pairs = new HashMap<>(16);
        pairs.put("sessionid", App.getAccount(context).getSessionid());
        // Both the success and error listeners dismiss this progress indicator.
        showProgress(false);
        VolleyHttpUtil.postForm(App.apiBaseUrl + "/exam/findExamByCategory", pairs, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseExams((String) response);
            }

            /**
             * json 数据转成实体类数据
             *
             * @param response
             */
            private void parseExams(String response) {
                // Dismissed before parsing, so the indicator closes even when parsing throws.
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(response);
                    ExamByCategory categoryItem;
                    if (json.optInt("errcode") == 0) {
                        JSONArray array = json.optJSONArray("industryList");
                        categoryItem = new ExamByCategory();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            Gson gson = new Gson();
                            categoryItem = gson.fromJson(object.toString(), ExamByCategory.class);
                            // examList is appended to without being cleared first.
                            examList.add(categoryItem);
                        }
                        // The list is bound only on errcode 0; otherwise a toast is shown and the
                        // list stays unbound.
                        bindExams(examList);
                    } else {
                        showToast2(R.string.network_error);
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, and the progress indicator is already gone
                    // at this point.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showToast2(R.string.network_error);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // examAdapter exists only after the category path of bindExams has run.
        if (examAdapter != null) {
            examAdapter.notifyDataSetChanged();
            // The id sent is selectedExam's, found in bindExams, and the tapped position becomes
            // the isShowUnit extra.
            openSubjectActivity(selectedExam.getId(), position);
        }

    }

    @Override
    public void onItemLongClick(View view) {

    }

    final void onExamSelected(ExamEntry stageAdapter, String[] stageIds, AdapterView<?> parent, View view,
                              int position, long id) {
        // Highlights the tapped stage, then opens it with isShowUnit fixed at 1.
        stageAdapter.setSelectedIndex(position);

        openSubjectActivity(stageIds[position], 1);
    }

    private void openSubjectActivity(String examinid, int isShowUnit) {
        // SelectSubjectActivity receives the exam id, the examClass passed through from this
        // screen's intent, and the isShowUnit flag.
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        intent.putExtra("examinid", examinid);
        intent.putExtra("isClass", examClass);
        intent.putExtra("isShowUnit", isShowUnit);
        context.startActivity(intent);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // The fixed status bar color is used only when light status bar mode cannot be set.
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            ActivityUtils.setStatusBarColor(this, 1426063360);
        }
    }

}
