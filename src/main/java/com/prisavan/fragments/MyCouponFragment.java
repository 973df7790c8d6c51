/*
 * Shows the user's coupons of a single state as a paged list, with pull to refresh and pull to
 * load more. The state comes from the arguments given to newInstance and selects both the server
 * filter and the count field that sizes the paging. Each load sends pageIndex and pageSize.
 * onResponseJson rebuilds the page count, turns load-more on or off, replaces or extends the
 * coupons and posts message 1. On that message, onMessageReceived shows either the list or the
 * no-content text.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.MyCoupn;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.MyCouponAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Package: com.prisavan.fragments
 * @ClassName: MyCouponFragment
 * @Annotation: 优惠券fragment
 */
public class MyCouponFragment extends BaseFragmentNew implements XListView.XListViewListener {
    /**
     * 页数
     **/
    private int pageCount;
    /**
     * 初始状态
     **/
    public int state = 0;

    /**
     * 当前页码
     **/
    private int pageIndex = 1;
    /**
     * 每页显示个数
     **/
    private int pageSize = 8;
    /**
     * 优惠券集合
     **/
    private List<MyCoupn> coupons = new ArrayList<>();
    private XListView couponListView;
    private RelativeLayout couponRl;
    private LinearLayout noContentLl;
    private TextView noContentTv;
    private MyCouponAdapter couponAdapter;
    /**
     * 遮挡TextView(当为未使用时进行隐藏)
     **/
    private TextView coverTv;


    /**
     * 初始信息
     */
    public static MyCouponFragment newInstance(Bundle bundle) {
        // The arguments must be set through this factory for state to reach onCreateView. Without
        // a "state" key, getInt yields 0, the unused coupons.
        MyCouponFragment mMyCoupont = new MyCouponFragment();
        mMyCoupont.setArguments(bundle);
        return mMyCoupont;
    }

    /**
     * view填充
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_coupon_fragment_layout, null, false);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
        }
        initViews(view);
        /** 提交数据 获取数据*/
        loadCoupons();
        return view;
    }


    /**
     * 初始化控件，未使用状态时隐藏遮挡层
     */
    private void initViews(View view) {
        couponListView = (XListView) view.findViewById(R.id.my_coupon_xlv);
        noContentLl = (LinearLayout) view.findViewById(R.id.no_content_ll);
        noContentTv = (TextView) view.findViewById(R.id.no_content_tv);
        coverTv = (TextView) view.findViewById(R.id.cover_tv);
        couponRl = (RelativeLayout) view.findViewById(R.id.my_coupon_rl);
        // For state 0 the cover layer is removed; for the other states it stays over the list.
        if (state == 0) {
            coverTv.setVisibility(View.GONE);
        }
        couponAdapter = new MyCouponAdapter(context, state);
        couponListView.setAdapter(couponAdapter);
        couponListView.setPullLoadEnable(true);
        // 设置能下拉刷新
        couponListView.setPullRefreshEnable(true);
        couponListView.setXListViewListener(this);
    }

    /**
     * 获取优惠券数据
     */
    private void loadCoupons() {
        Map<String, String> formParams = new HashMap<>(8);
        formParams.put("sessionid", App.getAccount(context).getSessionid());
        formParams.put("uid", App.getAccount(context).getUid());
        formParams.put("pageIndex", String.valueOf(pageIndex));
        formParams.put("pageSize", String.valueOf(pageSize));
        formParams.put("state", String.valueOf(state));
        // The category comes from App's course list, which must already be set when this fragment
        // loads.
        formParams.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        showProgress(false);
        request(App.apiBaseUrl + "/coupon/myCoupon", formParams, 2306);
    }

    /**
     * 数据请求
     *
     * @param jsonObject json数据
     * @param action     请求码
     */
    @Override
    protected void onResponseJson(JSONObject jsonObject, int action) throws Exception {
        // The refresh and load-more indicators stop before the response is parsed, so they end
        // even when errcode is not 0.
        finishLoading(true);
        switch (action) {
            case 2306:
                try {
                    int errcode = jsonObject.optInt("errcode");
                    if (errcode == 0) {
                        int count = 0;
                        // Only states 0, 1 and 2 have a count field. Any other state leaves count
                        // at 0, which yields one page.
                        if (state == 0) {
                            count = jsonObject.optInt("unUseCount");
                        } else if (state == 1) {
                            count = jsonObject.optInt("useCount");
                        } else if (state == 2) {
                            count = jsonObject.optInt("expireCount");
                        }
                        // The page count is count divided by pageSize, rounded up, with at least
                        // one page: 16 coupons give 2 pages, 17 give 3, and 0 give 1.
                        if (count > 0 && count % pageSize == 0) {
                            pageCount = count / pageSize;
                        } else {
                            pageCount = count / pageSize + 1;
                        }
                        // Load-more stays enabled while pages remain. With 3 pages it is on at
                        // pages 1 and 2 and off at page 3.
                        if (pageIndex >= 1 && pageIndex < pageCount) {
                            // 能加载更多
                            couponListView.setPullLoadEnable(true);
                        } else {
                            // 拒绝加载更多
                            couponListView.setPullLoadEnable(false);
                        }
                        // 已加载全部数据
                        if (pageIndex == pageCount) {
                            couponAdapter.setLoadedAll(true);
                        } else {
                            couponAdapter.setLoadedAll(false);
                        }
                        JSONArray mJSONArray = jsonObject.optJSONArray("couponList");
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            // Page 1 replaces the list so a refresh drops old entries, and later
                            // pages are appended. An empty or missing array clears the list
                            // whatever the page.
                            if (1 == pageIndex) {
                                coupons.clear();
                            }
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                MyCoupn coupn = new Gson().fromJson(mJSONArray.optJSONObject(i).toString(), MyCoupn.class);
                                coupons.add(coupn);
                            }
                        } else {
                            coupons.clear();
                        }
                        // Drawing is left to onMessageReceived through message 1.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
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
        switch (msg.what) {
            case 1:
                // setData receives the same list object each time, holding all pages loaded so
                // far.
                if (coupons.size() > 0) {
                    couponRl.setVisibility(View.VISIBLE);
                    noContentLl.setVisibility(View.GONE);
                    couponAdapter.setData(coupons);
                } else {
                    couponRl.setVisibility(View.GONE);
                    noContentLl.setVisibility(View.VISIBLE);
                    if (state == 0) {
                        noContentTv.setText("很抱歉，没有可用的优惠券~");
                    } else if (state == 1 || state == 2) {
                        noContentTv.setText("无此类优惠券~");
                    }
                }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "课程商品----下拉刷新开始！");
        // A refresh starts again from page 1, which makes the response replace the list.
        pageIndex = 1;
        loadCoupons();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "课程商品----上拉加载更多开始！");
        // The index is raised before the request. onRequestError lowers it again if the request
        // fails, so a retry asks for the same page.
        pageIndex++;
        loadCoupons();
    }

    /**
     * 结束刷新和加载
     *
     * @param setRefreshTime 是否更新刷新时间
     */
    private void finishLoading(boolean setRefreshTime) {
        // 停止下拉刷新
        couponListView.stopRefresh();
        // 停止上拉刷新加载
        couponListView.stopLoadMore();
        if (setRefreshTime) {
            couponListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * 错误请求
     */
    @Override
    protected void onRequestError(int action) {
        // Rolling back only above page 1 keeps pageIndex from dropping below 1. For example, a
        // failed load of page 3 leaves pageIndex at 2.
        if (pageIndex > 1) {
            pageIndex--;
        }
        finishLoading(false);
    }
}
