/*
 * Pages through a course list for one big-class and category pair, loading only once the view
 * exists and the fragment is visible to the user. setUserVisibleHint and onCreateView both funnel
 * into tryLoadData. requestCourses posts the current pageIndex under action 17. onResponseJsonData
 * clears the list on page 1, appends the parsed items and passes the UI update to the handler,
 * which gives the list to the adapter in onMessageReceived. Pull-to-refresh resets pageIndex to 1,
 * load-more raises it, and the error and end callbacks step it back. Tapping a row opens the
 * catalogue for that course.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.CourseCatalogueActivity;
import com.prisavan.bean.SelectCourseData;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.IpUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.SelectCourseListAdapter;

import org.json.JSONObject;

/**
 * 课程题库列表页
 **/
public class CourseListFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener, XListView.XListViewListener {

    private View rootView;
    private XListView listView;
    private ImageView noDataView;
    private SwipeRefreshLayout refreshLayout;
    private SelectCourseListAdapter adapter;
    private String bigClassId;
    private String categoryId;
    /**
     * 1-based page number sent as pageindex. loadFirstPage and onRefresh reset it, and onLoadMore
     * raises it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Rows accumulated across pages; the adapter is given this same list on each update.
     */
    private List<SelectCourseData.ListBean> courses = new ArrayList<>();

    /**
     * Both flags must be true before loadData runs, because the visibility hint can arrive before
     * or after the view is built.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;

    public static CourseListFragment newInstance(String bigClassId, String categoryId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString("bigclassid", bigClassId);
        args.putString("categoryid", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bigClassId = getArguments().getString("bigclassid");
            categoryId = getArguments().getString("categoryid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation, so inflation and the first tryLoadData
        // happen once. The listeners and a new adapter below are set on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_list, container, false);
            listView = (XListView) rootView.findViewById(R.id.list_couse_lv);
            noDataView = (ImageView) rootView.findViewById(R.id.no_data);
            refreshLayout = (SwipeRefreshLayout) rootView
                    .findViewById(R.id.srl_refresh);
            refreshLayout.setColorSchemeResources(R.color.theme_bar_title);
            viewCreated = true;
            tryLoadData();
        }
        refreshLayout.setOnRefreshListener(this);
        listView.setEmptyView(noDataView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // A fresh adapter starts empty and is filled from courses on the next message 17.
        adapter = new SelectCourseListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onCourseItemClick);
        noDataView.setOnClickListener(this::retryLoad);
        return rootView;
    }

    final void onCourseItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (IpUtils.isNetworkAvailable(context)) {
            // 列表带有下拉刷新头部，position 需减 1 才对应数据下标
            if (position == 0) {
                return;
            }
            // Position runs one past the data index. With 10 courses, position 10 maps to index 9
            // and position 11 is rejected here.
            if (position > courses.size()) {
                return;
            }
            LogUtil.debug(simpleName, "-------未改变的position：" + position + "-------");
            LogUtil.debug(simpleName, "-------添加下拉刷新与上拉加载功能导致数组越界，position-1处理，值为：" + (position - 1) + "-------");
            Intent intent = new Intent(getContext(), CourseCatalogueActivity.class);
            intent.putExtra("commodityId", courses.get(position - 1).getId());
            startActivity(intent);
        } else {
            showToast(R.string.network_error);
        }
    }

    final void retryLoad(View view) {
        loadFirstPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        tryLoadData();
    }

    private void loadFirstPage() {
        this.pageIndex = 1;
        requestCourses(true);
    }

    private void requestCourses(boolean isShow) {
        Map<String, String> params = new HashMap<>();
        params.put("bigclass", bigClassId);
        params.put("categoryid", categoryId);
        params.put("pagesize", String.valueOf(pageSize));
        params.put("pageindex", String.valueOf(pageIndex));
        // Action code 17 routes the reply to the matching case in onResponseJsonData. isShow is
        // passed straight through to requestFull.
        requestFull(App.apiBaseUrl + "/commodity/commoditylist", params, 17, true, isShow);
    }

    /**
     * 加载服务端数据
     */
    private void loadData() {
        // reloadQuietly is a static flag on SelectCourseFragment. When it is set, the current page
        // is re-requested with isShow false and the flag is cleared. Otherwise loading restarts
        // from page 1.
        if (SelectCourseFragment.reloadQuietly) {
            requestCourses(false);
            SelectCourseFragment.reloadQuietly = false;
        } else {
            loadFirstPage();
        }
    }

    private void tryLoadData() {
        if (viewCreated && visibleToUser) {
            loadData();
        }
    }

    @Override
    protected void onResponseJsonData(JSONObject data, int action, Object extras) throws Exception {
        ((BaseActivity) getActivity()).dismissProgress();
        switch (action) {
            case 17:
                stopRefreshing(true);
                if (pageIndex == 1) {
                    courses.clear();
                }
                // Load-more stays on while pages remain after this one. With pagecount 3, pages 1
                // and 2 enable it and page 3 disables it. A missing pagecount reads as 0 and
                // disables it.
                if (pageIndex >= 1 && pageIndex < data.optInt("pagecount")) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
                SelectCourseData bean = new Gson().fromJson(data.toString(), SelectCourseData.class);
                // An empty or missing list leaves courses as it is (already cleared on page 1). It
                // shows an alert instead of posting the adapter update.
                if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                    courses.addAll(bean.getList());
                    // The adapter is updated through the handler, so setCourses runs in
                    // onMessageReceived.
                    handler.obtainMessage(17).sendToTarget();
                } else {
                    showAlert("暂无课程信息~");
                }
                break;
            default:
                super.onResponseJsonData(data, action, extras);
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 17:
                adapter.setCourses(courses);
                refreshLayout.setRefreshing(false);
                break;
            default:
                super.onMessageReceived(msg);
                break;
        }
    }

    /**
     * isSetTime stamps the header with the current time. Only the success path passes true; the
     * error and end paths pass false.
     */
    private void stopRefreshing(boolean isSetTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSetTime)
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        this.pageIndex = 1;
        // The swipe gesture shows its own spinner, so the progress is hidden and the request runs
        // with isShow false.
        hideProgress();
        requestCourses(false);
    }

    @Override
    public void onLoadMore() {
        this.pageIndex++;
        requestCourses(true);
    }

    @Override
    protected void onRequestError(int id) {
        ((BaseActivity) getActivity()).dismissProgress();
        // Stepping back undoes the increment from onLoadMore, so the next load-more asks for the
        // same page again. Page 1 is never lowered.
        if (this.pageIndex > 1)
            this.pageIndex--;
        stopRefreshing(false);
    }

    @Override
    protected void onRequestEnd(int id) {
        ((BaseActivity) getActivity()).dismissProgress();
        // Same rollback and spinner stop as onRequestError.
        if (this.pageIndex > 1)
            this.pageIndex--;
        stopRefreshing(false);
    }
}
