/*
 * Shows a paged list of purchase and recharge records for the stored account, with pull-to-refresh
 * and pull-to-load-more. The pull callbacks change pageNo and call requestDetails, which posts the
 * page request under code 1584. handleJsonResponse merges the reply into details and sends handler
 * message 1584, so onMessageReceived hands the list to the adapter. pageNo is the shared state: a
 * failed load steps it back, so the next load-more asks for the same page again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import adapter.ConsumptionDetailAdapter;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.Account;
import com.prisavan.bean.ConsumptionDetail;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费明细
 */
public class ConsumptionDetailsActivity extends BaseActivity implements XListView.XListViewListener {

    private XListView listView;
    private ConsumptionDetailAdapter adapter;
    /**
     * Holds the records from every page loaded so far. It is cleared when page 1 arrives or when
     * any page comes back empty.
     */
    private List<ConsumptionDetail> details = new ArrayList<>();
    private Account account;
    /**
     * Counts from 1. onLoadMore raises it before the request is sent, and a failed load lowers it
     * again.
     */
    private int pageNo = 1;//当前页数
    private int pageSize = 10;//每页数目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        setContentView(R.layout.consumption_details_activity_layout);
        account = App.getAccount(this);
        initViews();
        loadData();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.consumption_details_lv);
        adapter = new ConsumptionDetailAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        View noDataView = findViewById(R.id.no_data);
        listView.setEmptyView(noDataView);
    }

    private void loadData() {
        requestDetails();
    }

    private void requestDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", account.getUid());
        params.put("sessionid", account.getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Keeps the page sent to the server at 1 or more, even if pageNo was lowered below that.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        params.put("pagecurrent", String.valueOf(pageNo));
        String url = App.apiBaseUrl + "/order/buyAndRechargeList";
        requestData(url, params, 1584);
    }

    /**
     * Both pull indicators stop on success and on failure. On failure the page goes back one but
     * never below 1: a load-more from 2 to 3 that fails leaves pageNo at 2.
     */
    private void onLoadComplete(boolean isSuccess) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (isSuccess) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        } else {
            if (pageNo > 1) {
                pageNo--;
            }
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonResult, int requestCode) {
        onLoadComplete(true);
        if (requestCode == 1584) {
            int pagecount = jsonResult.optInt("pagecount");
            // Load-more stays on only while later pages exist. With pagecount 5, page 4 keeps it
            // on and page 5 turns it off. A missing pagecount reads as 0 and turns it off.
            if (pageNo >= 1 && pageNo < pagecount) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            JSONArray jsonArray = jsonResult.optJSONArray("list");
            // On page 1 the old records are replaced. On later pages the new records are appended.
            if (jsonArray != null && jsonArray.length() > 0) {
                if (1 == pageNo) {
                    details.clear();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gson gson = new Gson();
                    ConsumptionDetail detail = gson.fromJson(jsonArray.optJSONObject(i).toString(), ConsumptionDetail.class);
                    details.add(detail);
                }
            } else {
                // An empty or missing list clears every record, including those from earlier
                // pages, so the empty view shows.
                details.clear();
            }
            // The adapter is updated in onMessageReceived, not here.
            handler.sendEmptyMessage(1584);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 1584:
                adapter.setDetails(details);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int errorListener) {
        // onLoadComplete(false) steps the failed page back, once for both error paths.
        onLoadComplete(false);
    }

    @Override
    protected void onErrorCode(int errorCode) {
        onLoadComplete(false);
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next reply replace the list.
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        loadData();
    }
}
