/*
 * Lists, page by page, the goods a given coupon can be used on, with a slide-in panel of the
 * exam's courses that narrows the list to one course. Goods come from request 773 and the course
 * panel from request 1824. Both replies are parsed in handleJsonResponse and applied through
 * handler messages: 49 shows the goods or the empty view, 33 fills the panel, and 65 restarts
 * goods loading at page 1. Choosing a course stores courseId, which every later goods request then
 * sends. pageIndex, totalPages and goodsList are shared between refresh, load-more, the error
 * handlers and the reply parser.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FanliCategory;
import com.prisavan.bean.Shopping;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.FanliCategoryAdapter;
import adapter.GoodsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 该类是点击去使用显示的适用专项
 */
public class CommondityChooseActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * couponId comes from the intent and goes into every goods request; courseId stays null until
     * a course is picked in the panel.
     */
    private String couponId, courseId;

    //适用专项
    private RecyclerView categoryRecycler;
    private FanliCategoryAdapter categoryAdapter;
    /**
     * Panel rows: a title entry first, then the exam's courses. The span lookup, the click
     * listener and findTitleForCourse all read this list.
     */
    private List<FanliCategory.ExamListBean.CourseListBean> courseList = new ArrayList<>();

    //筛选面板
    private RelativeLayout screenLayout;

    //适用商品列表数据源
    private XListView goodsListView;
    private GoodsListAdapter goodsAdapter;
    /**
     * One-based page of goods. pageSize is both sent to the server and used by parsePageCount, so
     * the two stay in step only while they share this one value.
     */
    private int pageIndex = 1;
    private int pageSize = 7;
    /**
     * Derived from the reply's count; load-more asks for another page only while this is above
     * pageIndex.
     */
    private int totalPages;
    private List<Shopping> goodsList = new ArrayList<>();

    //标题
    private TextView titleView;

    //筛选区域
    private RelativeLayout chooseLayout;
    //选中的view
    private View selectedView;
    //空布局
    private TextView emptyView;
    //选中的index
    private int selectionIndex = 0;

    /**
     * Set the first time a goods request carries a courseId and never reset, so after any course
     * filter the filter bar stays visible on empty results.
     */
    private boolean hasCourseFilter = false;

    //标题的course
    private FanliCategory.ExamListBean.CourseListBean titleCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonditychoose);
        couponId = getIntent().getStringExtra("couponId");
        // The goods request is sent before initViews, and its reply uses goodsListView,
        // goodsAdapter and emptyView, which initViews assigns. couponId has to be read before this
        // call because requestGoods sends it.
        requestGoods();
        initViews();
        initCategoryList();
    }

    private void initViews() {
        chooseLayout = (RelativeLayout) findViewById(R.id.choose_commodity);
        chooseLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.screen_title_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        screenLayout = (RelativeLayout) findViewById(R.id.screen_rl);
        categoryRecycler = (RecyclerView) findViewById(R.id.screen_right_rv);
        goodsListView = (XListView) findViewById(R.id.my_coupon_cando_list);
        goodsListView.setPullLoadEnable(true);
        goodsListView.setPullRefreshEnable(true);
        goodsAdapter = new GoodsListAdapter(this, couponId);
        goodsListView.setAdapter(goodsAdapter);

        emptyView = (TextView) findViewById(R.id.no_shopping_show);
        // Tapping the empty view posts message 65, which resets pageIndex to 1 and re-requests
        // with the current filters.
        emptyView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                //重新加载
                handler.sendEmptyMessage(65);
            }
        });
        goodsListView.setXListViewListener(this);
    }

    private void requestGoods() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("couponId", couponId);
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        // courseId is sent only once a course has been chosen, so the first load is unfiltered.
        if (!EmptyUtils.isEmpty2(courseId)) {
            params.put("courseId", courseId);
            hasCourseFilter = true;
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("market", App.channel);
        // Request code 773 marks the reply as a page of goods for handleJsonResponse.
        requestData(App.apiBaseUrl + "/coupon/useableGoods", params, 773);
    }

    private void initCategoryList() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title entries fill both columns of the two-column grid and courses take one
                // each, so each exam heading gets its own row above courses laid out in pairs.
                return courseList.get(position).getIsTitle() ? 2 : 1;
            }
        });
        categoryRecycler.setLayoutManager(layoutManager);
        categoryAdapter = new FanliCategoryAdapter();
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setListener((view, position) ->{

            // Re-tapping the current course skips the reload and only re-marks the view and closes
            // the panel.
            if(!courseList.get(position).getId().equals(courseId)) {
                goodsList = new ArrayList<>();
                courseId = courseList.get(position).getId();
                handler.sendEmptyMessage(65);
                // The title reads as the exam heading, then ">", then the course title;
                // findTitleForCourse supplies the heading above the tapped course.
                String title = findTitleForCourse(courseId) + ">" + courseList.get(position).getTitle();
                titleView.setText(title);
            }
            // Only one row is marked selected at a time: the previous view is cleared before the
            // tapped one is set.
            if (selectedView != null) selectedView.setSelected(false);
            selectedView = view;
            selectedView.setSelected(true);
            screenLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(screenLayout, View.GONE);
        });

        requestExamCourses();
    }

    /**
     * Walks the panel list in order, remembering the latest title entry, and returns it when the
     * course id is met. With [Exam A (title), c1, c2] and id c2, it returns "Exam A". If the id is
     * absent, it returns the last title seen, or an empty string for an empty list.
     */
    private String findTitleForCourse(String courseId) {
        String title = "";
        if(courseList != null && courseList.size() > 0) {
            for (FanliCategory.ExamListBean.CourseListBean courseListBean : courseList) {
                if (courseListBean.getIsTitle()) {
                    title = courseListBean.getTitle();
                }
                if (courseListBean.getId().equals(courseId)) {
                    return title;
                }
            }
        }
        return title;
    }

    private void requestExamCourses() {
        final HashMap<String, String> params = new HashMap<>(8);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("from", "androidapp");
        if(!"1189".contains(",")){
            params.put("examId", String.valueOf("1189"));
        } else {
            params.put("examId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        }
        // Request code 1824 routes the reply to the panel-building branch of handleJsonResponse.
        requestData( App.apiBaseUrl + "/exam/findCourceByExamId", params, 1824);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        // Base handling runs for every reply before the request code is checked.
        super.handleJsonResponse(jsonObject, requestCode);
        JSONArray goodsArr = new JSONArray();
        if (requestCode == 773){
            finishLoading(true);
            // A first-page reply replaces the list, while later pages append to it.
            if (pageIndex == 1) goodsList.clear();
            goodsArr = jsonObject.optJSONArray("goodsList");
            String count = jsonObject.optString("count");
            totalPages = parsePageCount(count);
            // Pull-load is turned off on the last page. Count 15 with pageSize 7 gives 3 pages, so
            // page 3 disables it while pages 1 and 2 keep it on.
            if (pageIndex >= totalPages) {
                goodsListView.setPullLoadEnable(false);
            } else {
                goodsListView.setPullLoadEnable(true);
            }
            if(goodsArr.length() > 0) {
                for (int i = 0; i < goodsArr.length(); i++) {
                    goodsList.add(new Gson().fromJson(goodsArr.optJSONObject(i).toString(), Shopping.class));
                }
            } else {
                // An empty reply under a course filter swaps in a fresh empty list, so message 49
                // shows the empty view instead of goods from an earlier filter.
                if(!EmptyUtils.isEmpty2(courseId)) {
                    //置空商品列表
                    goodsList = new ArrayList<>();
                }
            }
            // Posted on every goods reply, empty or not, so the list or the empty view is
            // refreshed each time.
            handler.sendEmptyMessage(49);
        } else if(requestCode == 1824) {
            //获取标题显示
            JSONArray jsonArray = jsonObject.optJSONArray("courseList");
            // The panel is rebuilt only when the exam has courses; otherwise the previous entries
            // remain, and message 33 still hands them to the adapter.
            if(jsonArray.length() > 0) {
                courseList.clear();
                // This title entry takes the exam title from the top level of the reply and has
                // isTitle set to true, which gives it the full-width row and makes it the heading
                // findTitleForCourse returns.
                titleCourse = new FanliCategory.ExamListBean.CourseListBean();
                if(!"1189".contains(",")){
                    titleCourse.setId("1189");
                } else {
                    titleCourse.setId(String.valueOf(App.getInstance().courseList.getCategoryId()));
                }
                titleCourse.setTitle(jsonObject.optString("examTitle"));
                titleCourse.setIsTitle(true);
                courseList.add(titleCourse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    courseList.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), FanliCategory.ExamListBean.CourseListBean.class));
                }
            }
            handler.sendEmptyMessage(33);
        }
    }

    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        if(requestCode == 773){
            finishLoading(false);
            // A failed load-more steps the page back so that a retry requests the same page;
            // message 49 then redraws with the data already held.
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
            handler.sendEmptyMessage(49);
        }
    }

    @Override
    protected void handleResponseError(int requestId, int errCode, String errBody) {
        super.handleResponseError(requestId, errCode, errBody);
        // Same recovery as onRequestError, for requests that come back as an error response.
        if(requestId == 773) {
            finishLoading(false);
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
            handler.sendEmptyMessage(49);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 49:
                //判断列表
                if (goodsList.size() > 0 && goodsList != null){
                    goodsAdapter.setGoods(goodsList);
                    emptyView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyView, View.GONE);
                    goodsListView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(goodsListView, View.VISIBLE);
                    chooseLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(chooseLayout, View.VISIBLE);
                }else {
                    //无数据布局
                    emptyView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                    goodsListView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(goodsListView, View.GONE);
                    //当前为全部
                    if(!hasCourseFilter) {
                        chooseLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(chooseLayout, View.GONE);
                    }
                }
                break;
            case 33:
                // Hands the panel entries built from reply 1824 to the adapter.
                categoryAdapter.setItems(courseList);
                break;
            case 65:
                // Every reload starts over from the first page, so the page-1 reply clears
                // goodsList.
                pageIndex  = 1;
                requestGoods();
                break;
            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.choose_commodity:
                // Opens the course panel over the list.
                screenLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(screenLayout, View.VISIBLE);
                selectionIndex = 0;
                break;
            case R.id.gobcak_iv:
                // Back first closes an open panel; only with the panel hidden does it leave the
                // screen.
                if (screenLayout.isShown()){
                    screenLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(screenLayout, View.GONE);
                }else {
                    finish();
                }
                break;
        }

    }

    /**
     * 加载完成
     *
     * @param isUpdate 是否更新刷新时间
     */
    private void finishLoading(boolean isUpdate) {
        goodsListView.stopRefresh();
        goodsListView.stopLoadMore();
        // Only successful replies update the displayed refresh time; the error paths pass false.
        if (isUpdate) {
            goodsListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }


    @Override
    public void onRefresh() {
        pageIndex =1 ;
        requestGoods();
    }

    @Override
    public void onLoadMore() {
        // Load-more does nothing once the last known page is reached, for example with totalPages
        // 3 and pageIndex 3.
        if (totalPages > pageIndex) {
            pageIndex += 1;
            requestGoods();
        }
    }

    /**
     * 计算页码数
     *
     * @param count 数量
     * @return 页数
     */
    public int parsePageCount(String count) {
        // Integer.valueOf throws NumberFormatException when count is not a number.
        int countNum = Integer.valueOf(count);
        int pageCount = 0;
        // Rounds up: count 15 with pageSize 7 gives 15 / 7 = 2, plus 1 for the remainder of 1, so
        // 3 pages. A count of 14 gives exactly 2, and 0 or a negative count gives 0 pages.
        if (countNum > 0) {
            if (countNum % pageSize == 0) {
                pageCount = countNum / pageSize;
            } else {
                pageCount = countNum / pageSize + 1;
            }
        }
        return pageCount;
    }
}
