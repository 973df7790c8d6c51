/*
 * Shows one teacher's profile, average star rating, how ratings spread across one to five stars,
 * and a paged list of evaluations. onCreate starts two requests: code 292 fetches profile and
 * rating counts into evaluationData, and code 291 fetches one page of evaluations into
 * detailsData. Each reply is parsed in handleJsonResponse and bound through handler in
 * onMessageReceived. The hasEvaluation flag, set once a non-empty page arrives, decides which of
 * the two evaluation layouts shows and whether the rating bars are filled. Pull-to-refresh
 * listeners are set only when the profile is bound; they reload from page one or append the next
 * page.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.TeacherDetailsData;
import com.prisavan.bean.TeacherEvaluationData;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshUtils;
import com.prisavan.tools.pullRefreshRecyclerView.PullRefreshView;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.TeacherEvaluationAdapter;

import org.json.JSONObject;

/**
 * 教师详情页面
 */
public class TeacherDetailsActivity extends BaseActivity {
    //teacher
    private CircleNetworkImage headImageView;
    private TextView nameView;
    private TextView mainSpeakView;//讲课重点
    private CheckBox checkBoxOne;
    private CheckBox checkBoxTwo;
    private CheckBox checkBoxThree;
    private CheckBox checkBoxFour;
    private CheckBox checkBoxFive;
    private TextView introduceView;
    private TextView gradeView;
    private TextView estimateCountView;
    private TextView estimateNumView;
    // 5个星级进度条
    private ProgressBar starProgress1;
    private ProgressBar starProgress2;
    private ProgressBar starProgress3;
    private ProgressBar starProgress4;
    private ProgressBar starProgress5;

    private LinearLayout noEvaluationLayout;//暂无评价布局
    private LinearLayout hasEvaluationLayout;//有评价布局
    private MyListView evaluationListView;//评价列表
    private PullRefreshView refreshView;

    private TeacherEvaluationData evaluationData;
    private TeacherDetailsData detailsData;
    /**
     * Becomes true only when a page with items is bound and false again on a 291 failure; read by
     * updateEvaluationVisibility and bindTeacherInfo.
     */
    private Boolean hasEvaluation = false;
    private String teacherId;
    /**
     * 1-based page sent as pagecurrent; pull-down resets it to 1 and pull-up increments it.
     */
    private int pageNumber = 1;

    private Account account;
    private TeacherEvaluationAdapter evaluationAdapter;
    /**
     * Backing list shared with evaluationAdapter; pages are appended to it, and it stays null
     * until the first non-empty page.
     */
    private List<TeacherDetailsData.ListBean> evaluationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(TeacherDetailsActivity.this);
        setContentView(R.layout.activity_teacher_details);
        account = App.getAccount(context);
        if (getIntent() != null) {
            // When the extra is absent, teacherId stays null and is put as null into both
            // requests' parameters.
            teacherId = getIntent().getStringExtra("teacher_ID");
        }

        initView();
        // Both requests start here and do not depend on each other, so their replies can come back
        // in either order.
        loadData();
    }

    private void loadData() {

        requestTeacherEvaluation();//获取教师评价信息
        initFields();//获取教师评价列表
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initView() {
        //评价列表
        evaluationListView = findViewById(R.id.xlv_comment);
        //暂无评价布局
        noEvaluationLayout = findViewById(R.id.tv_noEva);
        //1.有评价布局
        hasEvaluationLayout = findViewById(R.id.ll_isEva);
        // Called before any data arrives, so hasEvaluation is still false and the no-evaluation
        // layout shows. It must come after the two layouts above are found.
        updateEvaluationVisibility();

        /**
         * Teacher
         * */
        headImageView = findViewById(R.id.cni_headImg);
        nameView = findViewById(R.id.tv_name);

        mainSpeakView = findViewById(R.id.tv_content);//讲课重点
        // Stays hidden unless bindTeacherInfo finds a non-empty main-speak text.
        mainSpeakView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mainSpeakView, View.GONE);

        checkBoxOne = findViewById(R.id.id_check_one);
        checkBoxTwo = findViewById(R.id.id_check_two);
        checkBoxThree = findViewById(R.id.id_check_three);
        checkBoxFour = findViewById(R.id.id_check_four);
        checkBoxFive = findViewById(R.id.id_check_five);
        introduceView = findViewById(R.id.tv_introduce);
        gradeView = findViewById(R.id.tv_grade);

        estimateCountView = findViewById(R.id.count_estimate_tv);
        estimateNumView = findViewById(R.id.estimate_num_tv);

        starProgress1 = findViewById(R.id.xing1_progressbar);
        starProgress2 = findViewById(R.id.xing2_progressbar);
        starProgress3 = findViewById(R.id.xing3_progressbar);
        starProgress4 = findViewById(R.id.xing4_progressbar);
        starProgress5 = findViewById(R.id.xing5_progressbar);

        //下拉刷新控件
        refreshView = findViewById(R.id.id_mRefreshView);
    }

    private void updateEvaluationVisibility() {
        if (hasEvaluation) {
            noEvaluationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noEvaluationLayout, View.GONE);
            hasEvaluationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(hasEvaluationLayout, View.VISIBLE);
        } else {
            hasEvaluationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(hasEvaluationLayout, View.GONE);
            noEvaluationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noEvaluationLayout, View.VISIBLE);
        }
    }

    /**
     * 教师信息绑定
     */
    private void bindTeacherInfo() {
        // Nothing is bound until the 292 reply has been parsed.
        if (evaluationData == null) {
            return;
        }
        //讲师信息
        headImageView.setImageUrl(evaluationData.getTeacherIcon(), App.imageLoader);
        nameView.setText(evaluationData.getTeacherName());

        //讲课重点不为空时显示
        if (!TextUtils.isEmpty(evaluationData.getMainspeak())) {
            mainSpeakView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mainSpeakView, View.VISIBLE);
            mainSpeakView.setText(evaluationData.getMainspeak());
        }

        // 教师的平均评分，为0时默认为5分
        if (evaluationData.getAvgXing() == 0) {
            // An average of 0 is written back as 5 on the data object, so gradeView below also
            // reads "5.0分".
            evaluationData.setAvgXing(5);
        }
        // The cases have no break and fall through, so a value checks its own box and every lower
        // one. For example, 3 checks boxes three, two and one, while 5 or any unlisted value such
        // as 7 or -1 checks all five. Boxes are never unchecked here, so a later lower value keeps
        // earlier checks.
        switch (evaluationData.getAvgXing()) {
            default:
                checkBoxFive.setChecked(true);
            case 4:
                checkBoxFour.setChecked(true);
            case 3:
                checkBoxThree.setChecked(true);
            case 2:
                checkBoxTwo.setChecked(true);
            case 1:
                checkBoxOne.setChecked(true);
        }
        gradeView.setText(evaluationData.getAvgXing() + ".0分");

        introduceView.setText(evaluationData.getTeacherDetail());

        //评价星级
        if (hasEvaluation) {
            // Fills the bars here only when an evaluation page arrived before the profile;
            // otherwise bindEvaluationList fills them when a non-empty page arrives.
            bindRatingStats();
        }

        //刷新评价列表
        PullRefreshUtils.setPullEnabled(refreshView, true, true);
        // These listeners are set only here, so they exist only after the 292 reply has been
        // bound.
        refreshView.setOnPullDownRefreshListener(new PullRefreshView.PullDownRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // The list is emptied before reloading because bindEvaluationList appends; before
                // the first non-empty page there is nothing to clear.
                if (evaluationList != null) {
                    evaluationList.clear();
                    evaluationAdapter.notifyDataSetChanged();
                }
                //重新，第一页开始刷新
                pageNumber = 1;
                initFields();

                // completeRefresh runs right after the request is sent, not when its reply
                // arrives.
                refreshView.setLoadMoreEnabled(true);
                if (refreshView != null) {
                    refreshView.completeRefresh();//下拉刷新完成
                }
            }
        });
        refreshView.setOnPullUpRefreshListener(new PullRefreshView.PullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // The next page is appended by bindEvaluationList; an empty page adds nothing and
                // leaves the list as it was.
                pageNumber++;
                initFields();
                if (refreshView != null) {
                    refreshView.completeRefresh();//上拉加载更多完成
                }
            }
        });
    }

    /**
     * 教师评价列表
     */
    public void initFields() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("teacherid", teacherId);
        // Pages hold 15 items.
        params.put("pagesize", "15");
        params.put("pagecurrent", "" + pageNumber);

        requestData(App.apiBaseUrl + "/knowPoint/getEvaluationList",
                params, 291);
    }

    public void requestTeacherEvaluation() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("teacherid", teacherId);

        requestData(App.apiBaseUrl + "/commodity/getTeacherEvaluation",
                params, 292); // 获取教师评价信息
    }

    /**
     * 教师评价
     */
    private void bindEvaluationList() {
        // A missing or empty list changes nothing, so the visible layout and earlier items stay as
        // they were.
        if (detailsData.getList() != null && detailsData.getList().size() > 0) {
            hasEvaluation = true;
            //评价星级
            bindRatingStats();
            // Adapter and backing list are created once, on the first non-empty page; later pages
            // reuse them.
            if (evaluationAdapter == null) {
                evaluationList = new ArrayList<>();
                evaluationAdapter = new TeacherEvaluationAdapter(context, evaluationList);
                evaluationListView.setAdapter(evaluationAdapter);
            }

            evaluationList.addAll(detailsData.getList());
            evaluationAdapter.notifyDataSetChanged();

            updateEvaluationVisibility();
        }
    }

    /**
     * 评价星级
     */
    private void bindRatingStats() {
        // Returns early while the 292 reply is missing; bindTeacherInfo calls this again once it
        // arrives and hasEvaluation is true.
        if (evaluationData == null) {
            return;
        }

        estimateCountView.setText(String.format("共%s个评价", evaluationData.getXing()));
        estimateNumView.setText(DateUtils.formatCount(Double.valueOf(evaluationData.getAvgXing())));

        // Total number of ratings as a Double, so the divisions below are floating-point.
        Double starTotal = Double.valueOf(evaluationData.getXing()) * 1.0;
        int progressOne = evaluationData.getXing1();
        int progressTwo = evaluationData.getXing2();
        int progressThree = evaluationData.getXing3();
        int progressFour = evaluationData.getXing4();
        int progressFive = evaluationData.getXing5();

        // Each bar shows that star's share of the total as a percentage, rounded half up by adding
        // 0.5 before truncating: 3 of 8 ratings gives 37.5 + 0.5 = 38. With a total of 0 and a
        // count of 0, 0/0.0 is NaN, the == 0 test fails, and the int cast yields 0.
        starProgress1.setProgress((progressOne / starTotal) == 0 ? 0 : (int) (((progressOne / starTotal) * 100) + 0.5));
        starProgress2.setProgress((progressTwo / starTotal) == 0 ? 0 : (int) (((progressTwo / starTotal) * 100) + 0.5));
        starProgress3.setProgress((progressThree / starTotal) == 0 ? 0 : (int) (((progressThree / starTotal) * 100) + 0.5));
        starProgress4.setProgress((progressFour / starTotal) == 0 ? 0 : (int) (((progressFour / starTotal) * 100) + 0.5));
        starProgress5.setProgress((progressFive / starTotal) == 0 ? 0 : (int) (((progressFive / starTotal) * 100) + 0.5));

    }

    @Override
    protected void onMessageReceived(Message msg) {
        // Binding runs here, from handler, rather than inside handleJsonResponse.
        switch (msg.what) {
            case 291:
                //教师评价
                bindEvaluationList();
                break;
            case 292:
                //教师信息
                bindTeacherInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        super.handleJsonResponse(jsonObject, requestCode);
        switch (requestCode) {
            case 291:
                //评价列表
                int pagecount = jsonObject.optInt("pagecount"); // 总页数
                Gson gson = new Gson();
                // The whole reply maps onto TeacherDetailsData; its list holds only the requested
                // page. The 292 branch below maps its reply onto TeacherEvaluationData in the same
                // way.
                detailsData = gson.fromJson(jsonObject.toString(), TeacherDetailsData.class);
                handler.obtainMessage(291).sendToTarget();
                break;
            case 292:
                //评价统计
                Gson gson1 = new Gson();
                evaluationData = gson1.fromJson(jsonObject.toString(), TeacherEvaluationData.class);
                handler.obtainMessage(292).sendToTarget();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Codes 291 and 292 are handled here without calling super; any other code goes to the
        // base class.
        dismissProgress();
        switch (requestCode) {
            case 291://评价列表
                LogUtil.info(className, "获取教师评价失败！");
                // Switching the flag off shows the no-evaluation layout even when earlier pages
                // had loaded.
                hasEvaluation = false;
                updateEvaluationVisibility();
                break;
            case 292://教师信息
                LogUtil.info(className, "获取教师详情失败！");
                // The dialog's button closes this activity, since no profile can be shown.
                showConfirmDialog("温馨提示", "暂无教师详细信息！", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int button_type, View v) {
                        dismissProgress();
                        TeacherDetailsActivity.this.finish();
                    }
                });
                break;
            default:
                super.onRequestError(requestCode);
                break;
        }
    }

    @Override
    protected void onErrorCode(int errcode) {
        super.onErrorCode(errcode);

        // Compares errcode with 292 and 291: 292 logs and closes the screen at once, and 291
        // switches to the no-evaluation layout the same way a failed list request does.
        if (errcode == 292) {
            LogUtil.info(className, "获取教师详情失败！");
            finish();
        }

        if (errcode == 291) {
            LogUtil.info(className, "获取教师评价失败！");
            hasEvaluation = false;
            updateEvaluationVisibility();
        }
    }
}
