/*
 * Lists notices for the current user and course category in a pull-to-refresh XListView, with
 * loading more turned off. Each onResume fetches the list from /notice/getNoticeList with code
 * 1538. The reply replaces the contents of notices and posts message 35, whose handler either
 * gives the rows to the adapter or shows the empty view. Tapping a row reports it as read through
 * /index/addAppInsideMsg and opens NoticeDetailActivity. Returning from that screen (request 289)
 * runs onRefresh, which empties the list and fetches it again.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import adapter.NoticeAdapter;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.NoticeList;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private NoticeAdapter adapter;
    /**
     * Given to the adapter through updateNotices. onRefresh swaps in a new list.
     */
    private List<NoticeList.NoticeListBean> notices = new ArrayList<>();
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initViews();
    }


    private void loadNotices() {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // masterId is the category of App's current course list.
        params.put("masterId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        requestData(App.apiBaseUrl + "/notice/getNoticeList", params, 1538);
    }

    /**
     * Tells the server a notice was opened, sending its registration, message and record ids. The
     * 1540 reply is not handled in this class.
     */
    private void reportMessageRead(String registrationId, String msgId, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        params.put("userid", App.getAccount(context).getUid());
        params.put("RegistrationID", registrationId);
        params.put("msg_id", msgId);
        params.put("type", "2");
        params.put("RequestId", id);
        requestData(App.apiBaseUrl + "/index/addAppInsideMsg", params, 1540);
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int what) {
        super.handleJsonResponse(response, what);
        switch (what) {
            case 1538:
                // The pull-to-refresh header stops before parsing, and the refresh time is stamped
                // even when the list comes back empty.
                finishRefresh(true);
                JSONArray array = new JSONArray();
                array = response.optJSONArray("noticeList");
                // A missing or empty noticeList leaves notices untouched. After onRefresh that
                // list is empty, so message 35 then shows the empty view.
                if (array != null && array.length() > 0) {
                    notices.clear();
                    for (int i = 0; i < array.length(); i++) {
                        notices.add(new Gson().fromJson(array.optJSONObject(i).toString(), NoticeList.NoticeListBean.class));
                    }
                }
                handler.sendEmptyMessage(35);
                break;
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 35:
                if (notices.size() > 0 && notices != null) {
                    adapter.updateNotices(notices);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onRequestError(int what) {
        super.onRequestError(what);
        // A network failure ends the pull and shows the empty view in place of the list, with no
        // new refresh time.
        finishRefresh(false);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void handleResponseError(int what, int error_code, String msg) {
        super.handleResponseError(what, error_code, msg);
        // Server error codes are handled the same way as network failures.
        finishRefresh(false);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void initViews() {
        emptyView = (TextView) findViewById(R.id.no_content_tv);
        listView = (XListView) findViewById(R.id.notices_list_xl);
        adapter = new NoticeAdapter(this);
        adapter.updateNotices(notices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions here are one ahead of notices, so tapping position 1 reads
                // notices.get(0).
                reportMessageRead(notices.get(position - 1).getRegistrationId(), notices.get(position - 1).getMsgId(), notices.get(position - 1).getId());
                // Opened for a result so that coming back triggers a reload in onActivityResult.
                startActivityForResult(new Intent(context, NoticeDetailActivity.class)
                        .putExtra("noticeId", adapter.getItemId(position - 1)), 289);
            }
        });
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here fetches the list when the screen first shows and again after every return
        // to it.
        loadNotices();
    }

    @Override
    public void onRefresh() {
        // A fresh list replaces the one the adapter holds, and the adapter is given the new
        // list at once so that it never shows rows the list no longer has.
        notices = new ArrayList<>();
        adapter.updateNotices(notices);
        loadNotices();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void finishRefresh(boolean update) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (update) listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the detail screen reloads the list, including a plain back press.
        if (requestCode == 289) {
            onRefresh();
        }
    }
}
