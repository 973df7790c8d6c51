/*
 * Shows the user's orders with state "1" in a pull-to-refresh XListView, 15 per page, fetched from
 * /order/myOrderList. The first load runs in onActivityCreated. The reply's pagecount and data are
 * read from the top level of the JSON. The layout's no_data view is the list's empty view, so
 * nothing is toggled by hand. page moves forward before each load-more and steps back on either
 * failure callback.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Order;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.OrderAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单/已付款
 */
public class PaymentMadeFragment extends BaseFragmentNew implements XListView.XListViewListener {
    private XListView listView;
    private OrderAdapter adapter;
    /**
     * 页码
     */
    private int page = 1;
    /**
     * 每页记录数
     */
    private int pageSize = 15;

    //订单状态
    private String state = "1";
    /**
     * Filled by onResponseJson and handed to the adapter by onMessageReceived.
     */
    ArrayList<Order> orders = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  rootView=inflater.inflate(R.layout.payment_made_fragment_layout,container,false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page 1 is loaded once here; later loads come from pull-down or pull-up.
        loadOrders();
    }
    private void initViews(View rootView) {
        listView=rootView.findViewById(R.id.payment_made_lv);
        listView.setEmptyView(rootView.findViewById(R.id.no_data));
        adapter=new OrderAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }
    private void loadOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // A zero or negative page becomes 1 before it is sent.
        if (page <= 0) {
            page = 1;
        }
        params.put("categoryid", App.getInstance().courseList.getCategoryId() + "");//分类ID
        params.put("pagecurrent", String.valueOf(page));
        params.put("state", state);
        // Tag 1 is what onResponseJson checks before it reads the reply.
        request(App.apiBaseUrl + "/order/myOrderList", params, 1);
    }

    @Override
    public void onRefresh() {
        LogUtil.debug(simpleName, "我的订单-已付款--下拉刷新开始！");
        page = 1;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(simpleName, "我的订单-已付款--上拉加载更多开始！");
        page += 1;
        loadOrders();
    }

    private void stopLoading(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess){
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void onRequestError(int what) {
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void sendErrorMessage(int what, int status, String url) {
        // Applies the same rollback as onRequestError on this second failure path, so a failed
        // load-more asks for the same page next time.
        if (page >1){
            page--;
        }
        stopLoading(false);
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws  Exception{
        stopLoading(true);
        if (what == 1) {
            int pageCount = json.optInt("pagecount");
            // For example, with pagecount 4, page 3 keeps load-more on and page 4 turns it off; an
            // absent pagecount reads as 0.
            if (page >= 1 && page < pageCount){
                listView.setPullLoadEnable(true);
            }else{
                listView.setPullLoadEnable(false);
            }
            JSONArray data = json.optJSONArray("data");
            if (data != null && data.length() > 0) {
                int length = data.length();
                // Page 1 replaces the list and later pages append to it; an empty or missing data
                // array clears it instead.
                if (1 == page) {
                    orders.clear();
                }
                for (int i = 0; i < length; i++) {
                    // Each element is written back to a string and parsed by Gson into an Order.
                    Order order = new Gson().fromJson(data.optJSONObject(i).toString(), Order.class);
                    orders.add(order);
                }
            }else {
                orders.clear();
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1:
                // The list's empty view covers the no-data case, so only the adapter needs the new
                // list.
                adapter.updateOrders(orders);
                break;
        }
    }
}
