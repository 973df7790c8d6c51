/*
 * Shows the current account's promotion statistics and a paged, pull-to-refresh list of
 * recommended commodities. initViews binds the views, fills in the avatar and display name from
 * App.getAccount, then calls refreshAll, which sends two requests. handleResponse routes each
 * reply by its request code: 546 fills the four statistic TextViews, and 545 merges a page of
 * commodities into commodityList. pageIndex is shared state: onRefresh resets it to 1, onLoadMore
 * increments it, and finishRefresh undoes the increment when a request fails. Tapping a commodity
 * computes a commission amount and opens InvitationFriend; the statistic rows and the rules and
 * withdraw labels open other screens.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CommodityListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广中心界面
 */
public class PromotionCenterActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private RelativeLayout customerRl,orderRl;
    private TextView customerTv,orderTv,nameTv,extensionTv,withdrawableTv,immediateWithdrawalsTv,cumulativeTv;
    private CircleNetworkImage headIv;
    /**
     * 累计和累计提现
     */
    private String allIncome,recommendNum,orderNum,withdrawalsAmount;
    private XListView cumulativeListView;
    private CommodityListAdapter commodityAdapter;
    /**
     * One-based page number sent with each commodity request; a successful reply for page 1
     * replaces the list instead of appending to it.
     */
    private int pageIndex = 1;

    /**
     * Backing list handed to the adapter; it grows across pages and is indexed by the item click
     * listener.
     */
    private List<CommodityDetails> commodityList = new ArrayList<>();
    private CommodityDetails selectedCommodity = null;;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_center);
        // initViews also starts the first data load, so onCreate needs no separate load call.
        initViews();
    }
    /**
     * 刷新所有数据
     */
    private void refreshAll(){
        loadStatistics();
        loadCommodityList();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        customerRl=(RelativeLayout) findViewById(R.id.customer_rl);
        customerRl.setOnClickListener(this);
        orderRl=(RelativeLayout) findViewById(R.id.order_rl);
        orderRl.setOnClickListener(this);
        nameTv=(TextView) findViewById(R.id.name_tv);
        nameTv.setFocusable(true);
        extensionTv=(TextView) findViewById(R.id.extension_tv);
        extensionTv.setOnClickListener(this);
        headIv=(CircleNetworkImage) findViewById(R.id.head_iv);
        withdrawableTv=(TextView) findViewById(R.id.withdrawable_tv);
        immediateWithdrawalsTv=(TextView) findViewById(R.id.immediate_withdrawals_tv);
        immediateWithdrawalsTv.setOnClickListener(this);
        cumulativeTv=(TextView) findViewById(R.id.cumulative_tv);
        customerTv=(TextView) findViewById(R.id.customer_tv);
        orderTv=(TextView) findViewById(R.id.order_tv);
        cumulativeListView = (XListView) findViewById(R.id.cumulative_xlv);
        commodityAdapter = new CommodityListAdapter(context);
        cumulativeListView.setXListViewListener(this);
        cumulativeListView.setPullLoadEnable(true);//允许上拉加载
        cumulativeListView.setPullRefreshEnable(true);//允许下拉刷新
        cumulativeListView.setXListViewListener(this);
        cumulativeListView.setAdapter(commodityAdapter);
        //设置头像
        headIv.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);

        //设置用户名
        nameTv.setText(App.getAccount(context).getUsername());
            // 没有设置昵称时以用户名作为昵称
            if (TextUtils.isEmpty(App.getAccount(context).getNickname())) {
                App.getAccount(context).setNickname(App.getAccount(context).getUsername());
                nameTv.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 3));
            } else if (App.getAccount(context).getUsername().equals(App.getAccount(context).getNickname()) && DateUtils.isPhoneNumber( App.getAccount(context).getNickname())) {
                // A nickname that equals the username and passes isPhoneNumber is shown through
                // formatPhone, the same as the empty-nickname case; any other nickname is shown
                // unchanged.
                nameTv.setText(DateUtils.formatPhone(App.getAccount(context).getNickname(), 3));
            } else {
                nameTv.setText( App.getAccount(context).getNickname());
            }
        // Runs after the adapter and listeners are in place, so the replies find the list ready.
        refreshAll();//刷新数据
    }

    /**
     * 查询推广中心会员的统计数据
     */
    public void loadStatistics(){
        // Only the session fields are sent; the reply comes back through handleResponse under
        // request code 546.
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("uid", App.getAccount(context).getUid());
        pairs.put("sessionid", App.getAccount(context).getSessionid());
        requestData(App.apiBaseUrl+"/fanli/datacount", pairs, 546);
    }
    /**
     * 获取推广商品列表
     */
    public void loadCommodityList(){

                // The page size is fixed at 8 and the page number comes from pageIndex, so
                // onRefresh or onLoadMore must set it first; App.getInstance().courseList must be
                // non-null because its category id is read here.
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("market", App.channel);
                pairs.put("pageSize", "8");
                pairs.put("pageIndex", String.valueOf(pageIndex));
                pairs.put("isRecommend", "1");
                pairs.put("categoryId",""+App.getInstance().courseList.getCategoryId());
                requestData(App.apiBaseUrl + "/fanli/getCommodityList", pairs, 545);
    }

    @Override
    protected void handleResponse(String response, int requestCode) throws Exception {
        super.handleResponse(response, requestCode);
        switch (requestCode) {
            // Commodity page reply, matching the code passed in loadCommodityList.
            case 545:
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode") == 0) {
                    // Indicators are stopped and the refresh time is stamped only on errcode 0.
                    finishRefresh(true);
                    int pageCount = json.optInt("pageCount");
                    JSONArray array = json.optJSONArray("commodityList");
                    // Load-more stays enabled only while pages remain: with pageCount 3, pages 1
                    // and 2 enable it and page 3 disables it; a missing or zero pageCount disables
                    // it.
                    if (pageIndex >= 1 && pageIndex < pageCount) {
                        cumulativeListView.setPullLoadEnable(true);
                    } else {
                        cumulativeListView.setPullLoadEnable(false);
                    }
                    int length = 0;
                    // length is assigned inside the condition, so the loop bound is read once.
                    if (array != null && (length = array.length()) > 0) {
                        // Only the first page replaces existing items; later pages append after
                        // them.
                        if (1 == pageIndex) {
                            commodityList.clear();
                        }
                        for (int i = 0; i < length; i++) {
                            Gson gson = new Gson();
                            selectedCommodity = gson.fromJson(array.get(i).toString(), CommodityDetails.class);
                            commodityList.add(selectedCommodity);
                        }
                    } else {
                        commodityList.clear();
                    }
                }
                // Also runs when errcode is non-zero, which hands the adapter the unchanged list.
                commodityAdapter.setData( commodityList);
                // Setting the listener on every reply replaces the previous one, which is harmless
                // because it reads commodityList at click time.
                cumulativeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Double cumulativePrice;
                        // The tapped position is shifted down by one before indexing
                        // commodityList, so position 1 maps to the first commodity.
                        int positions = position - 1;
                        //活动中的商品按price计算佣金，否则按costPrice计算
                        if(commodityList.get(positions).getIsActivity()==1&&"2".equals(commodityList.get(positions).getState())){
                            // Example: a price of "100" and a proportion of "0.1" give about 10.0,
                            // slightly off because the proportion is parsed as a float; an empty
                            // price string yields 0 without parsing the proportion.
                            cumulativePrice= TextUtils.isEmpty(commodityList.get(positions).getPrice()) ? 0d : Double.valueOf(Double.valueOf(commodityList.get(positions).getPrice())*Float.valueOf(commodityList.get(positions).getCommissionProportion()));
                        }else{
                            cumulativePrice= TextUtils.isEmpty(commodityList.get(positions).getCostPrice()) ? 0d : Double.valueOf(Double.valueOf(commodityList.get(positions).getCostPrice())*Float.valueOf(commodityList.get(positions).getCommissionProportion()));
                        }
                        // Passes the commodity id, the computed amount as a Double, and the raw
                        // proportion string under "zekou".
                        Intent intent = new Intent(context, InvitationFriend.class).putExtra("commdityid",commodityList.get(positions).getId()).putExtra("cumulativePrice",cumulativePrice).putExtra("zekou",commodityList.get(positions).getCommissionProportion());
                        context.startActivity(intent);
                    }
                });
                break;
            case 546:
                // Statistics reply, matching the code passed in loadStatistics.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    allIncome = jsonObject.optString("all_income");
                    withdrawalsAmount=jsonObject.optString("withdrawalsamount");
                    // Unlike the optString calls, getString throws JSONException when recommendNum
                    // is absent.
                    recommendNum=jsonObject.getString("recommendNum");
                    orderNum=jsonObject.optString("orderNum");
                }
                // After a non-zero errcode the fields keep their earlier values, which are null
                // before any success, and setText shows null as empty text.
                withdrawableTv.setText(withdrawalsAmount);
                cumulativeTv.setText(allIncome);
                customerTv.setText(recommendNum);
                orderTv.setText(orderNum);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extension_tv://推广规则
                startActivity(new Intent(this, RecommendationRulesActivity.class));
                break;
            case R.id.order_rl://累计新增订单
                startActivity(new Intent(this, CumulativeOrderActivity.class));
                break;
            case R.id.customer_rl://累计新增客户
                startActivity(new Intent(this, CumulativeCustomerActivity.class));
                break;
            case R.id.immediate_withdrawals_tv://立即提现
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh() {
        LogUtil.debug(className, "推广商品--下拉刷新开始！");
        // A pull-down always restarts from page 1, so the reply clears and refills the list.
        pageIndex = 1;
        loadCommodityList();
    }

    @Override
    public void onLoadMore() {
        LogUtil.debug(className, "推广商品--上拉加载更多开始！");
        // The page is advanced before the request; finishRefresh(false) steps it back if the
        // request fails.
        pageIndex += 1;
        loadCommodityList();
    }

    /**
     * 结束刷新动作
     */
    private void finishRefresh(boolean isSuccess) {
        // Both indicators are stopped because this method serves refresh and load-more alike.
        cumulativeListView.stopRefresh();
        cumulativeListView.stopLoadMore();
        if (isSuccess) {
            cumulativeListView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else {
            // Example: a failed load of page 3 returns pageIndex to 2, so the next pull asks for
            // page 3 again; a failure on page 1 leaves it at 1.
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
        }
    }


    @Override
    protected void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        // 和网络相关的操作
        finishRefresh(false);
    }

    @Override
    protected void onErrorCode(int errcode) {
        super.onErrorCode(errcode);
        // An error code also undoes a pending page increment, just as a network error does.
        finishRefresh(false);
    }


}
