/*
 * Shows a grid of exam categories and a paged grid of recommended course goods, with swipe refresh
 * and scroll-triggered loading. Loading runs as a chain: loadExamCategories sends request 1681,
 * and its response selects the entry with id "6" and posts message 1681. The handler for that
 * message fills the exam grid and only then calls loadRecommendCourses, which sends request 2305.
 * Each 2305 response adds a page, advances currentPage and posts message 2305 or 8001 so the
 * load-more footer state is set on the handler. isLoading stops page requests from overlapping and
 * is cleared on response, error and request end.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.CourseGoodsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CustomToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.ExamAdapter;
import adapter.LoadMoreAdapter;
import adapter.RecommendCourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourse2TeacherFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Wraps recommendAdapter with a footer whose numeric load state is set throughout this class.
     */
    private LoadMoreAdapter loadMoreAdapter;
    private View rootView;
    private RecyclerView examListView;
    private RecyclerView recommendListView;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout networkErrorLayout;
    /**
     * Set when a scroll triggers a page request and cleared by the 2305 response, error or request
     * end; while it is set, further scrolls request nothing.
     */
    private boolean isLoading = false;

    private RecommendCourseAdapter recommendAdapter;
    private ExamAdapter examAdapter;
    /**
     * Entry with id "6" chosen from the 1681 response; it stays null until that response arrives,
     * and its id becomes the bigClass of recommendation requests.
     */
    private ExamByCategory examCategory;
    /**
     * 0 means no page has been requested yet; loadRecommendCourses raises it to 1 and each page
     * with goods increments it, so it holds the next page to request.
     */
    private int currentPage = 0;
    private String isHomePage = "0";
    //每页展示的内容数 8条
    private int pageSize = 8;
    /**
     * Derived from the count in each 2305 response; compared with currentPage to stop loading
     * more.
     */
    private int totalPages;
    private List<ExamByCategory.ExamListBean> examList = new ArrayList<>();
    private List<CommodityDetails> recommendGoods = new ArrayList<>();
    private MainActivity activity;

    /**
     * Static, so all instances share it, and the latest onCreate that has arguments overwrites it.
     */
    public static boolean isFirstIn = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choosecourse2_teacher_fragment_layout, container, false);
        // Throws ClassCastException unless the host is MainActivity; its currentCourse and
        // dismissProgress are used later.
        activity = (MainActivity) getActivity();

        initViews();
        loadExamCategories();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    //用于显示或隐藏内容布局
    private void toggleContent(boolean isShow) {
        if (isShow) {
            networkErrorLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    //初始化布局
    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe_course_container);
        swipeRefresh.setColorSchemeResources(R.color.theme_bar_title);
        swipeRefresh.setOnRefreshListener(() -> reloadData());//下拉刷新

        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        examListView = rootView.findViewById(R.id.rv_examlist);
        recommendListView = rootView.findViewById(R.id.rv_recommendCourse);
        rootView.findViewById(R.id.tv_more).setOnClickListener(this);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        examListView.setLayoutManager(new GridLayoutManager(context, 4));
        recommendListView.setLayoutManager(new GridLayoutManager(context, 2));

        recommendAdapter = new RecommendCourseAdapter(recommendGoods, context);
        loadMoreAdapter = new LoadMoreAdapter(recommendAdapter);
        //将加载更多适配器设置到recommendListView中
        recommendListView.setAdapter(loadMoreAdapter);

        // 设置滚动监听
        setupScrollListener();

        // currentPage is still 0 on first creation, so the footer starts in state 2.
        if (currentPage == 0) {
            loadMoreAdapter.setLoadState(2);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    //下拉刷新
    private void reloadData() {
        // Runs after one second; the reset happens only when the activity has a current course,
        // but the spinner is stopped in both cases.
        swipeRefresh.postDelayed(() -> {
            if (!EmptyUtils.isEmpty2(activity.currentCourse)) {
                //刷新页面页码复位1
                currentPage = 1;
                //把二个适配器的标签列表的数据清空，有状态就修改状态
                examList.clear();
                if (examAdapter != null) {
                    examAdapter.notifyDataSetChanged();
                }
                // Empties the recommendation grid before the reload refills it.
                recommendAdapter.clear();
                recommendAdapter.notifyDataSetChanged();
                loadMoreAdapter.notifyDataSetChanged();
                if (!EmptyUtils.isEmpty2(loadMoreAdapter) && loadMoreAdapter != null) {
                    // Footer is put in state 4 for the duration of the refresh.
                    loadMoreAdapter.setLoadState(4);
                    loadMoreAdapter.notifyDataSetChanged();

                }

                // Restarts the whole chain: categories first, then recommendations from page 1.
                loadExamCategories();//重新加载考试
            }
            swipeRefresh.setRefreshing(false);//隐藏下拉刷新提示
        }, 1000);
    }

    //滑动监听处理上拉加载
    private void setupScrollListener() {
        recommendListView.addOnScrollListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer switches to state 1 on every scroll-triggered call, even when no
                // request follows.
                loadMoreAdapter.setLoadState(1);
                loadMoreAdapter.notifyDataSetChanged();
                // 如果当前页码不大于总页数，并且不在加载中的话,加载列表
                if (currentPage <= totalPages && !isLoading) {
                    isLoading = true;
                    showProgressWithText("");
                    //延迟加载列表
                    handler.postDelayed(() -> {
                        loadRecommendCourses();
                    }, 1000);
                }
            }
        });
    }

    //展示VIP考试目录
    private void showExamCategory(ExamByCategory examCategory) {
        if (examCategory != null) {
            // Replaces examList with the category's list, so item clicks index into the list the
            // adapter was built from.
            examList = examCategory.getExamList();
            if (examList != null && examList.size() > 0) {
                examAdapter = new ExamAdapter(examList);
                examListView.setAdapter(examAdapter);
                // Recommendations are requested only after a non-empty exam list has been shown.
                loadRecommendCourses();//加载VIp课程
            } else {
                CustomToast.makeText(activity, "examListBeans是空的", Toast.LENGTH_LONG).show();
            }
            if (examAdapter != null) {
                examAdapter.setOnItemClickListener(new ExamAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Object data, int position) {
                        // The clicked position indexes examList, which holds the same data as the
                        // adapter's list.
                        String bigClass = examList.get(position).getIndustryId();
                        String categoryId = examList.get(position).getId();
                        String courseName = examList.get(position).getTitle();
                        Intent intent = new Intent(activity, CourseGoodsActivity.class);
                        intent.putExtra("bigClass", bigClass);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("courseName", courseName);
                        startActivity(intent);
                    }
                });
            }
        }

    }

    //VIP 加载课程目录
    private void loadExamCategories() {
        hideProgress();
        HashMap<String, String> map = new HashMap<>();
        //获取会话ID
        map.put("sessionid", App.getAccount(context).getSessionid());
        //获取用户id
        map.put("uid", App.getAccount(context).getUid());
        // Request id 1681; the response is handled in onResponseJson.
        requestFull(App.apiBaseUrl + "/fanli/findExamByCategory", map, 1681, true, false);
    }

    //加载推荐课程商品
    private void loadRecommendCourses() {
        HashMap<String, String> map = new HashMap<>();
        // Falls back to bigClass "6", the same id that the category response is filtered on.
        if (examCategory != null) {
            map.put("bigClass", examCategory.getId());
        } else {
            map.put("bigClass", "6");
        }
        map.put("market", App.channel);
        map.put("isHomePage", isHomePage);
        map.put("pageSize", String.valueOf(pageSize));
        // Guarantees at least page 1 when the first request goes out while currentPage is still 0.
        if (currentPage <= 0) {
            currentPage = 1;
        }
        map.put("pageIndex", String.valueOf(currentPage));
        request(App.apiBaseUrl + "/fanli/getCommodityList", map, 2305);
    }

    @Override
    protected void onResponseJson(JSONObject jsonObject, int what) throws Exception {
        super.onResponseJson(jsonObject, what);
        //请求到顶端的VIP目录
        if (what == 1681) {
            JSONArray industryList = jsonObject.optJSONArray("industryList");
            if (industryList != null && industryList.length() > 0) {
                // Reset before the scan so that a reload which no longer finds id "6" does not
                // keep the old category; if several entries match, the last one wins.
                examCategory = null;
                for (int i = 0; i < industryList.length(); i++) {
                    //1、optJSONObject，它处理 JSONObject.NULL 的方式是返回 null
                    //2、把 industryList.optJSONObject(i).toString() 转为 ExamByCategory 对象
                    ExamByCategory examByCategory = new Gson().fromJson(industryList.optJSONObject(i).toString(), ExamByCategory.class);
                    // Only an entry with id "6" and a non-null exam list is accepted.
                    if (examByCategory != null && examByCategory.getExamList() != null && examByCategory.getId().equals("6")) {
                        examCategory = new ExamByCategory();
                        examCategory = examByCategory;
                    }
                }
                // Success is handed to the handler; if nothing matched, only the activity's
                // progress is dismissed and the grids stay as they are.
                if (examCategory != null) {
                    handler.obtainMessage(1681).sendToTarget();
                } else {
                    LogUtil.error(simpleName, "examByCategory 为空~~~~~~~");
                    activity.dismissProgress();
                }
            } else {
                LogUtil.error(simpleName, "获取数据错误：industryList为空");
                showAlert("加载数据失败~");
            }
        } else
            //请求推荐课程商品列表
            if (what == 2305) {
                // Cleared before parsing so a parse failure does not block later load-more
                // requests.
                isLoading = false;
                try {
                    int count = jsonObject.optInt("count");
                    // Worked example with pageSize 8: count 16 gives 2 pages, count 17 gives
                    // 17/8+1 = 3, and count 0 gives 1.
                    if (count > 0 && count % pageSize == 0) {
                        totalPages = count / pageSize;
                    } else {
                        totalPages = count / pageSize + 1;
                    }
                    // getJSONArray throws when commodityList or an entry's jArray is absent; the
                    // catch below absorbs it and no footer message is posted.
                    JSONArray commodityList = jsonObject.getJSONArray("commodityList");
                    if (!EmptyUtils.isEmpty2(commodityList) && commodityList.length() > 0) {
                        List<CommodityDetails> courseGoodList = new ArrayList<>();
                        for (int i = 0; i < commodityList.length(); i++) {
                            // Each entry's "jArray" is appended to courseGoodList.
                            List<CommodityDetails> entryGoods = new Gson().fromJson(commodityList.getJSONObject(i).getJSONArray("jArray").toString(), new TypeToken<List<CommodityDetails>>() {
                            }.getType());
                            if (entryGoods != null) {
                                courseGoodList.addAll(entryGoods);
                            }
                        }
                        // If entries exist but every jArray is empty, message 8001 is posted
                        // instead and currentPage is not advanced.
                        if (!EmptyUtils.isEmpty2(courseGoodList) && courseGoodList.size() > 0) {
                            recommendAdapter.setGoods(courseGoodList);
                            recommendAdapter.notifyDataSetChanged();
                            loadMoreAdapter.notifyDataSetChanged();
                            handler.obtainMessage(2305).sendToTarget();
                            // Advanced only after a page that has goods, so a failed or empty page
                            // is requested again.
                            currentPage++;
                        } else {
                            handler.obtainMessage(8001).sendToTarget();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
    }

    @Override
    protected void onRequestError(int id) {
        // For 2305, clearing isLoading lets the next scroll retry and the footer goes to state 3.
        activity.dismissProgress();
        if (id == 2305) {
            isLoading = false;
            if (loadMoreAdapter != null) {
                loadMoreAdapter.setLoadState(3);
                hideProgress();
            }
        }
        // Any failed request hides the content and shows the error layout, whose refresh button
        // reloads the categories.
        toggleContent(false);
        showNetworkErrorToast();
    }

    @Override
    protected void onRequestEnd(int id) {
        // Only recommendation requests (2305) are handled here: the load flag is cleared and the
        // footer is set to state 3.
        super.onRequestEnd(id);
        if (id == 2305) {
            isLoading = false;
            if (loadMoreAdapter != null) {
                loadMoreAdapter.setLoadState(3);
            }
            hideProgress();
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 1681:
                // Showing the categories also sends the first recommendation request.
                toggleContent(true);
                showExamCategory(examCategory);
                activity.dismissProgress();
                break;
            case 2305:
                // 如果当前页码大于总页数，不再加载更多
                if (currentPage > totalPages) {
                    loadMoreAdapter.setLoadState(3);
                    loadMoreAdapter.notifyDataSetChanged();
                } else {
                    if (!EmptyUtils.isEmpty2(loadMoreAdapter) && loadMoreAdapter != null) {
                        loadMoreAdapter.setLoadState(1);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                }
                hideProgress();
                break;
            case 8001:
                // 8001 means the page had entries but no goods, so the footer goes to state 3.
                if (!EmptyUtils.isEmpty2(loadMoreAdapter) && loadMoreAdapter != null) {
                    loadMoreAdapter.setLoadState(3);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                hideProgress();
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more: //查看更多课程
                // Ignored until the category response has set examCategory.
                if (examCategory == null) {
                    break;
                }
                Intent intent = new Intent(activity, CourseGoodsActivity.class);
                intent.putExtra("bigClass", examCategory.getId());
                intent.putExtra("courseName", examCategory.getTitle());
                startActivity(intent);
                break;
            case R.id.no_network_refresh:
                // A retry starts again from the categories, and showing them reloads the
                // recommendations.
                loadExamCategories();
                break;
        }
    }
}
