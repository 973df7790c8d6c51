/*
 * Pages through the course commodities for one course id, fetching only once the view is built and
 * the fragment is visible. loadIfReady resets to page 1 and calls requestCourses, which posts the
 * channel, paging and course fields under action 2305. onResponseJson derives the page count from
 * the total, replaces or extends courses with the parsed items, and posts message 1, whose handler
 * gives the list to the adapter. Load-more advances pageIndex, while the error and end callbacks
 * step it back and show the network-error panel. That panel's refresh button and the empty view
 * both re-request.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.CourseGoodAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedCourseChildFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, XListView.XListViewListener {
    private View rootView;
    private RelativeLayout networkLayout;
    private XListView listView;
    private CourseGoodAdapter adapter;
    /**
     * Derived from the response count on each reply, and used only to decide whether load-more
     * stays on.
     */
    private int pageCount;
    private int pageIndex = 1;
    private int pageSize = 10;
    private List<CommodityDetails> courses = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    /**
     * Both flags are sent as they are; nothing in this class changes them.
     */
    private String isRecommend = "0";
    private String isHomePage = "0";
    private int courseId;
    /**
     * Set by setUserVisibleHint and onCreateView respectively; loadIfReady needs both.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is built once and reused, so later calls return the same view without loading
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.featured_course_fragment_child_layout, container, false);
            initViews();
            viewCreated = true;
            loadIfReady();
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getInt("courseId");
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        listView = (XListView) rootView.findViewById(R.id.course_split_xlv);
        networkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        adapter = new CourseGoodAdapter(context);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        listView.setPullLoadEnable(true);
        // The list's own pull-to-refresh header is off; the SwipeRefreshLayout drives refreshing
        // instead.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        rootView.findViewById(R.id.no_data).setOnClickListener(this::onRetry);
    }

    final void onRetry(View view) {
        // Re-requests the current pageIndex rather than resetting to page 1.
        requestCourses(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        loadIfReady();
    }

    private void loadIfReady() {
        // Each time the fragment becomes visible with its view built, the list restarts from page
        // 1.
        if (viewCreated && visibleToUser) {
            pageIndex = 1;
            requestCourses(false);
        }
    }

    public static FeaturedCourseChildFragment newInstance(int courseId) {
        FeaturedCourseChildFragment f = new FeaturedCourseChildFragment();
        Bundle b = new Bundle();
        b.putInt("courseId", courseId);
        f.setArguments(b);
        return f;
    }

    /**
     * 显示/隐藏网络异常视图
     *
     * @param isHide true 隐藏视图  false 显示视图
     */
    private void toggleNetworkView(boolean isHide) {
        if (isHide) {
            networkLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(networkLayout, View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(networkLayout, View.VISIBLE);
            showNetworkErrorToast();
        }
    }

    private void requestCourses(boolean isShow) {
        Map<String, String> params = new HashMap<>(7);
        params.put("market", App.channel);
        params.put("isHomePage", isHomePage);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("courseId", String.valueOf(courseId));
        // Reads the category from the app-wide course list, which must be set before any request
        // is made.
        params.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        params.put("isRecommend", isRecommend);

        String url = App.apiBaseUrl + "/fanli/getCommodityList";
        // Action code 2305 ties this request to its case in onResponseJson. isShow is passed
        // straight through to requestFull.
        requestFull(url, params, 2305, true, isShow);
    }

    @Override
    protected void onResponseJson(JSONObject data, int action) {
        // Any reply stops the refresh animations and hides the error panel before the action is
        // checked.
        stopRefreshing(true);
        toggleNetworkView(true);
        switch (action) {
            case 2305:
                try {
                    int count = data.optInt("count");
                    // Rounds up to whole pages. Count 20 gives 2 pages and 21 gives 3. Count 0
                    // gives 1 page, so page 1 turns load-more off.
                    if (count > 0 && count % pageSize == 0) {
                        pageCount = count / pageSize;
                    } else {
                        pageCount = count / pageSize + 1;
                    }
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    JSONArray array = data.optJSONArray("commodityList");
                    if (array != null && array.length() > 0) {
                        // Page 1 replaces the list; later pages append to it.
                        if (1 == pageIndex) {
                            courses.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            CommodityDetails course = new Gson().fromJson(array.optJSONObject(i).toString(), CommodityDetails.class);
                            courses.add(course);
                        }
                    } else {
                        // An empty reply, even past page 1, clears every course shown.
                        courses.clear();
                    }
                    // The adapter update runs through the handler as message 1.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Parse errors are only printed, and the adapter is not updated for this
                    // reply.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        int what = msg.what;
        if (what==1) {
            adapter.setGoods(courses);
            refreshLayout.setRefreshing(false);
        }
    }

    private void stopRefreshing(boolean isSetTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSetTime)
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onRequestError(int action) {
        // Undoes onLoadMore's increment so the same page is asked for again; page 1 stays 1.
        if (pageIndex > 1) {
            --pageIndex;
        }
        stopRefreshing(false);
        toggleNetworkView(false);
    }

    @Override
    protected void onRequestEnd(int action) {
        // Handled like onRequestError, including showing the error panel.
        if (pageIndex > 1) {
            --pageIndex;
        }
        stopRefreshing(false);
        toggleNetworkView(false);
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        requestCourses(false);
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "课程商品----上拉加载更多开始！");
        // Incremented before the request. If the request fails, the error or end callback steps it
        // back.
        ++pageIndex;
        requestCourses(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reported to the VdsAgent hook before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.no_network_refresh:
                requestCourses(false);
                break;
            default:
                break;
        }
    }
}
