/*
 * Shows a paged list of course goods for one fixed category in an XListView, with pull-to-refresh
 * and pull-to-load-more. onCreateView builds the views and requests page 1. onRefresh resets
 * pageIndex to 1 and onLoadMore advances it before each request, while onRequestError and
 * onRequestEnd step it back. onResponseJson derives the page count, parses the goods into
 * courseGoods and posts message 1, which onMessageReceived answers by handing the list to the
 * adapter. The no-network refresh button asks again for the current page.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.StatusBarHeightView;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CourseGoodAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCourse2OtherSplitFragment extends BaseFragmentNew implements View.OnClickListener, XListView.XListViewListener {

    private View rootView;
    private RelativeLayout titleBarLayout;
    private StatusBarHeightView statusBarView;
    private XListView courseListView;
    /**
     * 1-based page sent with each request; the success handler clears the accumulated list only
     * when this is 1.
     */
    private int pageIndex = 1;
    /**
     * Derived from the response count in onResponseJson and used only to decide whether load-more
     * stays enabled.
     */
    private int pageCount;
    private int pageSize = 8;

    /**
     * Accumulates goods across pages; it is cleared when page 1 arrives or when a response carries
     * no goods.
     */
    private List<CommodityDetails> courseGoods = new ArrayList<>();
    private CourseGoodAdapter courseAdapter;
    private String isRecommend = "0";
    private String isHomePage = "0";
    private String categoryId = "";
    private RelativeLayout networkErrorLayout;

    //调用newInstance方法进行创建SelectCourse2OtherSplitFragment
    public static SelectCourse2OtherSplitFragment newInstance(boolean firstIn) {
        // The flag is stored in the arguments so onCreate can read it back.
        SelectCourse2OtherSplitFragment fragment = new SelectCourse2OtherSplitFragment();
        Bundle args = new Bundle();
        args.putBoolean("firstIn", firstIn);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so every instance shares it: onCreate of the latest instance that has arguments
     * overwrites the value.
     */
    public static boolean isFirstIn = false;
    private String placeholder = ""; //一个没用到的参数

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.choosecourse2_othersplit_fragment_layout, container, false);
        initViews();

        // Requests page 1 only after initViews, because the response handler uses courseListView
        // and courseAdapter.
        loadCourses();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleBarLayout = rootView.findViewById(R.id.title_bar_rl);
        statusBarView = rootView.findViewById(R.id.main_view_background);
        courseListView = rootView.findViewById(R.id.course_split_xlv);
        networkErrorLayout = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);

        // 初始化数据
        titleBarLayout.setVisibility(View.VISIBLE);
        statusBarView.setVisibility(View.VISIBLE);
        // categoryId is assigned only here, so every request carries it and responses always take
        // the flat-list branch in onResponseJson.
        categoryId = "1189";
        courseAdapter = new CourseGoodAdapter(context);
        courseListView.setAdapter(courseAdapter);
        courseListView.setEmptyView(rootView.findViewById(R.id.no_data));
        courseListView.setPullLoadEnable(true);
        courseListView.setPullRefreshEnable(true);
        courseListView.setXListViewListener(this);
    }


    // 显示或隐藏无网络错误布局
    private void toggleNetworkError(boolean visible) {
        // Passing true hides the error layout and false shows it; success paths pass true and
        // failure paths pass false.
        if (visible) {
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    //加载课程列表
    private void loadCourses() {
        HashMap<String, String> map = new HashMap<>(7);
        map.put("market", App.channel);
        map.put("isHomePage", isHomePage);
        map.put("pageSize", String.valueOf(pageSize));
        map.put("pageIndex", String.valueOf(pageIndex));
        if (categoryId != null) {
            map.put("categoryId", categoryId);
        }
        map.put("isRecommend", isRecommend);
        // The reply comes back to onResponseJson with what 2305.
        request(App.apiBaseUrl + "/fanli/getCommodityList", map, 2305);
    }

    @Override
    protected void onResponseJson(JSONObject jsonObject, int what) {
        // Stops both the refresh and load-more indicators and stamps the refresh time before
        // parsing, so this happens even if parsing later throws.
        hideLoading(true);
        toggleNetworkError(true);

        // 获取课程列表
        if (what == 2305) {
            try {
                int count = jsonObject.optInt("count");
                // Worked example with pageSize 8: count 16 gives 2 pages, count 17 gives 17/8+1 =
                // 3, and count 0 gives 1.
                if (count > 0 && count % pageSize == 0) {
                    pageCount = count / pageSize;
                } else {
                    pageCount = count / pageSize + 1;
                }
                // Load-more is switched off on the last page: with pageCount 3 it stays on for
                // pages 1 and 2 and goes off on page 3.
                if (pageIndex < 1 || pageIndex >= pageCount) {
                    courseListView.setPullLoadEnable(false);
                } else {
                    courseListView.setPullLoadEnable(true);
                }
                JSONArray courses = jsonObject.optJSONArray("commodityList");
                if (courses != null && courses.length() > 0) {
                    // 判断页数是否等于第一页，是的话将集合之前的数据全部清除
                    if (1 == pageIndex) {
                        courseGoods.clear();
                    }
                    // Nested form, where each list entry wraps its goods in a "jArray" array that
                    // is flattened into courseGoods.
                    if (null == categoryId) {
                        for (int i = 0; i < courses.length(); i++) {
                            JSONArray jArray = ((JSONObject) courses.get(i)).getJSONArray("jArray");
                            for (int j = 0; j < jArray.length(); j++) {
                                CommodityDetails model = new Gson().fromJson(jArray.optJSONObject(j).toString(), CommodityDetails.class);
                                courseGoods.add(model);
                            }
                        }
                    } else {
                        //根据jsonarray构造java对象
                        for (int i = 0; i < courses.length(); i++) {
                            CommodityDetails model = new Gson().fromJson(courses.optJSONObject(i).toString(), CommodityDetails.class);
                            courseGoods.add(model);
                        }
                    }
                } else {
                    // A missing or empty list clears every loaded item, including pages fetched
                    // earlier.
                    courseGoods.clear();
                }
                // The adapter is updated from onMessageReceived rather than here.
                handler.sendEmptyMessage(1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        if (msg.what == 1) {
            courseAdapter.setGoods(courseGoods);
        }
    }

    //隐藏加载动画
    private void hideLoading(boolean isRefresh) {
        courseListView.stopRefresh();
        courseListView.stopLoadMore();
        if (isRefresh) {
            courseListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int id) {
        // Undoes the increment made by onLoadMore so the next pull asks for the same page; page 1
        // is never stepped below 1.
        if (pageIndex > 1) {
            pageIndex--;
        }
        hideLoading(false);
        toggleNetworkError(false);
        showNetworkErrorToast();
    }

    @Override
    protected void onRequestEnd(int id) {
        // Rolls back the page and reports the error the same way as onRequestError.
        if (pageIndex > 1) {
            pageIndex--;
        }
        hideLoading(false);
        toggleNetworkError(false);
        showNetworkErrorToast();
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "课程商品----下拉刷新开始！");
        pageIndex = 1;
        loadCourses();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "课程商品----上拉加载更多开始！");
        // Incremented before the request; onRequestError and onRequestEnd roll it back.
        pageIndex++;
        loadCourses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_network_refresh) {
            // Retries with the current pageIndex instead of resetting it to 1.
            loadCourses();
        }
    }
}
