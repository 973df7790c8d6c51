/*
 * Builds the course-selection page through two chained requests. loadCategories asks
 * /fanli/findExamByCategory for categories, and onResponseJson keeps those that have an exam list
 * and posts 1681. That message lays out the category row and calls loadCommodities, which asks
 * /fanli/getCommodityList for products across all those category ids. The product reply is parsed
 * into recommendData and posts 2305, which fills the course list. Any reply shows the content
 * layer and any request error shows the network-error layer. The retry button, or a swipe-down
 * while a current course is set, restarts the chain from the categories.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CourseGoodsActivity;
import com.prisavan.activities.CourseSelectionDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.bean.RecommdCourseData;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.BigCategoryAdapter;
import adapter.CommodityAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选课页面
 */

public class SelectCourse2Fragment extends BaseFragmentNew implements View.OnClickListener {
    /**
     * Static, so one value is shared by every instance and outlives this fragment; onCreate sets
     * it from the "firstIn" argument only when arguments are present.
     */
    public static boolean firstIn=false;
    private MainActivity mainActivity;
    private View rootView;
    private List<ExamByCategory> examByCategories = new ArrayList<>();
    /**
     * Reused across reloads; loadCommodities empties it before it builds the id list again.
     */
    private StringBuilder bigClassIds = new StringBuilder();
    private BigCategoryAdapter bigCategoryAdapter;
    private RecyclerView bigCategoryList,courseList;

    private SwipeRefreshLayout swipeRefresh;
    //网络连接异常
    private RelativeLayout networkLayout;
    private RecommdCourseData recommendData;
    /**
     * Only assigned here and by the guard in loadCommodities, so every product request asks for
     * page 1 of pageSize 4 items.
     */
    private int pageIndex = 1;
    /**
     * 每页记录数
     */
    private int pageSize = 4;
    /**
     * Sent as the "isHomePage" field of the product query.
     */
    private String isHomePage = "1";
    private List<CommodityDetails> commodities = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.choosecourse2_fragment_layout,container,false);
        // Casting requires the host to be MainActivity; currentCourse and dismissProgress() are
        // used through it.
        mainActivity= (MainActivity) getActivity();
        initViews();
        // Loading starts right after initViews, which must run first so swipeRefresh, the lists
        // and the network layout exist when replies arrive.
        initData();
        return  rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstIn= getArguments().getBoolean("firstIn");
        }
    }

    //是否显示正常层
    private void showContent(boolean isShow){
        // Exactly one of the two layers is visible at a time: the swipe container holding the
        // lists, or the network-error layout.
        if (isShow){
            networkLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }else {
            swipeRefresh.setVisibility(View.GONE);
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe_course_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefresh.setOnRefreshListener(() -> {
            onSwipeRefresh();
        });
        bigCategoryList = rootView.findViewById(R.id.rv_bigCategory);
        networkLayout = rootView.findViewById(R.id.rl_network);
        // The retry button in the network-error layout goes to onClick, which reloads the
        // categories.
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(SelectCourse2Fragment.this);
        courseList = rootView.findViewById(R.id.rv_course_item);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        courseList.setLayoutManager(manager);
        //列表未滚动到顶部时禁用下拉刷新
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Uses the top edge of the first visible child. A negative value means that row is
                // partly scrolled off the top, so the swipe gesture is disabled. A null or empty
                // list counts as 0 and keeps it enabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    //下拉刷新
    private void onSwipeRefresh() {
        // The reload waits 1000 ms and is only sent when EmptyUtils.isEmpty2 reports
        // mainActivity.currentCourse as not empty; the spinner stops either way.
        swipeRefresh.postDelayed(() -> {
            if (!EmptyUtils.isEmpty2(mainActivity.currentCourse)) {
                loadCategories();
            }
            swipeRefresh.setRefreshing(false);
        }, 1000);
    }

    //初始化数据
    private void initData() {
        loadCategories();
    }

    /**
     * 加载分类数据
     */
    private void loadCategories() {
        hideProgress();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        // Tag 1681 routes the reply to the category branch of onResponseJson.
        requestFull(App.apiBaseUrl + "/fanli/findExamByCategory", params, 1681, true, false);
    }

    //设置大类列表
    private void setupBigCategory() {
        if (examByCategories != null && examByCategories.size() > 0){
            // The span count equals the number of categories, so they all sit in one row; for
            // example, 4 categories give 4 columns.
            GridLayoutManager manager = new GridLayoutManager(context,examByCategories.size());
            bigCategoryList.setLayoutManager(manager);
            bigCategoryAdapter = new BigCategoryAdapter();
            bigCategoryList.setAdapter(bigCategoryAdapter);
            bigCategoryAdapter.setCategories(examByCategories);
        }

        // The listener reads examByCategories by position at click time. If no adapter has ever
        // been set up, no listener is attached.
        if (bigCategoryAdapter != null) {
            bigCategoryAdapter.setOnItemClickListener((view, title, bigClass, position) -> {
                Intent intent = new Intent(mainActivity, CourseSelectionDetailsActivity.class);
                intent.putExtra("title", examByCategories.get(position).getTitle());
                intent.putExtra("bigClass", examByCategories.get(position).getId());
                intent.putExtra("ExamByCategory", (Serializable) examByCategories.get(position));
                startActivity(intent);
            });
        }
    }


    //执行课程商品列表查询
    private void loadCommodities() {
        hideProgress();
        if (examByCategories != null && examByCategories.size() > 0){
            // A comma goes only between entries, so ids 3, 5 and 8 become "3,5,8"; setLength(0)
            // drops the previous run's ids first.
            bigClassIds.setLength(0);//先清空
            for (int i = 0; i < examByCategories.size(); i++) {
                bigClassIds.append(examByCategories.get(i).getId());
                if (i < examByCategories.size() - 1) {
                    bigClassIds.append(",");
                }
            }
        }else {
            // With no categories the query falls back to big class "1".
            bigClassIds.setLength(0);
            bigClassIds.append("1");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("bigClass", bigClassIds.toString());
        params.put("market", App.channel);//上线市场
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));//每页记录数
        if (pageIndex <= 0) {
            pageIndex = 1;
        }
        params.put("pageIndex", String.valueOf(pageIndex));
        // Tag 2305 routes the reply to the product branch of onResponseJson.
        requestFull(App.apiBaseUrl + "/fanli/getCommodityList", params, 2305, true, false);
    }
    //课程商品列表
    private void setupCourseList() {
        // A new CommodityAdapter is built for each reply that has products; otherwise the previous
        // adapter stays and only an error is logged.
        if (recommendData != null && recommendData.getCommodityList() != null && recommendData.getCommodityList().size() > 0){
            CommodityAdapter commonweeklyAdapter =new CommodityAdapter(recommendData. getCommodityList());
            // Turns off nested scrolling, so this list does not pass its scroll to a
            // nested-scrolling parent.
            courseList.setNestedScrollingEnabled(false);
            courseList.setAdapter(commonweeklyAdapter);

            commonweeklyAdapter.setOnItemClickListener((view, title, bigClass) -> {
                Intent intent = new Intent(context, CourseGoodsActivity.class);
                intent.putExtra("bigClass", bigClass);
                intent.putExtra("courseName", title);
                mainActivity.startActivity(intent);
            });
        }else {
            LogUtil.error("VolleyHttpUtil","recommdCourseData is null");
        }
    }


    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        // Any successful reply, whatever its tag, brings back the content layer.
        showContent(true);
        switch (what) {
            case 1681: // 获取分类题库数据成功
                JSONArray industryList = json.optJSONArray("industryList");
                if (industryList != null && industryList.length() > 0) {
                    // The old categories are cleared only once industryList is known to be
                    // non-empty, so an empty reply keeps them.
                    examByCategories.clear();
                    for (int i = 0; i < industryList.length(); i++) {
                        ExamByCategory category = new Gson().fromJson(industryList.optJSONObject(i).toString(), ExamByCategory.class);
                        // Entries that parse to null or have no exam list are dropped.
                        if (category != null && category.getExamList() != null) {
                            examByCategories.add(category);
                        }
                    }
                    if (examByCategories != null) {
                        handler.obtainMessage(1681).sendToTarget();
                    }else {
                        LogUtil.error(simpleName, "examByCategories 为空~~~~~~~");
                        mainActivity.dismissProgress();//执行关闭动画
                    }
                } else {
                    LogUtil.error(simpleName, "获取数据错误：industryList为空");
                    // This path posts no 1681, so neither the category row nor the products are
                    // reloaded.
                    showAlert("加载数据失败~");
                }
                break;
            case 2305:// 获取商品数据成功
                hideProgress();
                // Gson is given the whole reply, not a sub-object of it.
                recommendData = new Gson().fromJson(json.toString(),RecommdCourseData.class);
                handler.sendEmptyMessage(2305);
                break;

            default:
                super.onResponseJson(json, what);
                break;
        }
    }

    @Override
    protected void onRequestError(int what) {
        // On failure the progress animation is closed and the network-error layer replaces the
        // content.
        mainActivity.dismissProgress();//执行关闭动画
        showContent(false);
        showNetworkErrorToast();
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1681:
                // loadCommodities is only called from here, so a product request always follows a
                // category reply with a non-empty industryList and uses the ids just stored.
                setupBigCategory();
                loadCommodities();
                mainActivity.dismissProgress();//执行关闭动画
                break;
            case 2305:
                setupCourseList();
                mainActivity.dismissProgress();//执行关闭动画
                super.onMessageReceived(msg);
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_network_refresh:
                loadCategories();
                break;
        }
    }
}
