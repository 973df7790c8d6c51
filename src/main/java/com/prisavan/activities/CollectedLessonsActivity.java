/*
 * Shows the user's collected courses for the current category as a paged, pull-to-refresh list,
 * and opens CourseCatalogueActivity for a tapped course. onResume resets state and calls
 * requestCourses. Replies to request 2048 append to collectedCourses and post message 2048;
 * handling that message pushes the list into the adapter and swaps the empty layout for the list.
 * pageCurrent is shared by refresh, load-more and the error handlers, which step it back so a
 * failed page is requested again.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CollectedCourse;
import com.prisavan.utils.DateUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CollectedCourseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程收藏
 */
public class CollectedLessonsActivity extends BaseActivity implements XListView.XListViewListener {
    /**
     * Accumulates every loaded page; cleared on resume and when page 1 arrives with data.
     */
    private List<CollectedCourse> collectedCourses = new ArrayList<>();

    private CollectedCourseAdapter adapter;

    private XListView listView;

    /**
     * One-based page index sent as "pagecurrent"; pageSize is the fixed "pagesize" of 15.
     */
    private int pageCurrent = 1;
    private int pageSize = 15;

    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are bound here; onResume does that on every resume.
        setContentView(R.layout.collected_lessons_activity_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the views are rebuilt and the data is reloaded.
        // pageCurrent goes back to 1, so the request starts again from the first page.
        collectedCourses.clear();
        pageCurrent = 1;
        initViews();
        requestCourses();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    public void onLoadMore() {
        pageCurrent += 1;
        requestCourses();
    }

    private void initViews() {
        listView = (XListView) findViewById(R.id.collected_lessons_lv);
        emptyLayout = (LinearLayout) findViewById(R.id.no_content_ll);
        // The list starts hidden and becomes visible only when message 2048 is handled.
        listView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(listView, View.GONE);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        adapter = new CollectedCourseAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                int rightPosition = position;
                // Positions 1 through collectedCourses.size() are shifted down by one, so with
                // three courses position 3 opens index 2; position 0 is used unchanged and opens
                // index 0.
                if(position > 0 && position <= collectedCourses.size()) {
                    rightPosition = position - 1;
                }
                Intent intent = new Intent(CollectedLessonsActivity.this, CourseCatalogueActivity.class);
                intent.putExtra("commodityId", collectedCourses.get(rightPosition).getId());
                startActivity(intent);
            }
        });
    }

    private void requestCourses() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("pagesize", String.valueOf(pageSize));
        // Keeps a non-positive page from being sent; it is raised to 1 first.
        if (pageCurrent <= 0) pageCurrent = 1;
        params.put("categoryId", "" + App.getInstance().courseList.getCategoryId());
        params.put("pagecurrent", String.valueOf(pageCurrent));
        requestData(App.apiBaseUrl + "/commodity/getCommodityCollectList", params, 2048);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonObject, int requestCode) {
        // Both spinners stop and the refresh time updates for any reply, including those with
        // another request code.
        finishLoading(true);
        if (requestCode == 2048) {
            int count = jsonObject.optInt("pagecount");
            JSONArray courseJsons = jsonObject.optJSONArray("list");
            // Load-more stays available only while pages remain: with pagecount 3, page 2 keeps it
            // on and page 3 turns it off; a pagecount of 0 turns it off.
            if (pageCurrent >= 1 && pageCurrent < count) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            if (courseJsons != null && courseJsons.length() > 0) {
                // A refresh replaces the list only when the first page actually has data; an empty
                // page 1 keeps the old entries in memory but shows the empty layout.
                if (1 == pageCurrent) {
                    collectedCourses.clear();
                }
                for (int i = 0; i < courseJsons.length(); i++) {
                    CollectedCourse collectedCourse = new Gson().fromJson(courseJsons.optJSONObject(i).toString(), CollectedCourse.class);
                    collectedCourses.add(collectedCourse);
                    // Posted once per parsed course. Each handled message pushes the whole list
                    // again, so the last one shows every item.
                    handler.obtainMessage(2048).sendToTarget();
                }
            } else {
                LogUtil.info(className, " collectedCourse list 为空 (收藏课程信息为空) --------------");
                // Any empty page, including a later one, hides the list and shows the empty
                // layout.
                listView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(listView, View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
            }
        } else {
            super.handleJsonResponse(jsonObject, requestCode);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 2048) {
            adapter.setCourses(collectedCourses);
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
            listView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
        } else {
            super.onMessageReceived(msg);
        }
    }

    private void finishLoading(boolean showTime) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (showTime)
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Undoes the increment made by onLoadMore: a failed page 3 leaves pageCurrent at 2, so the
        // next load-more asks for page 3 again. Page 1 is never lowered.
        if (pageCurrent > 1) {
            pageCurrent -= 1;
        }
        // Passing false keeps the previous refresh time, since no data arrived.
        finishLoading(false);
    }

    @Override
    protected void onErrorCode(int errCode) {
        // Same rollback as onRequestError, for replies the base class reports as an error code.
        if (pageCurrent > 1) {
            pageCurrent -= 1;
        }
        finishLoading(false);
    }

    @Override
    public void onRefresh() {
        pageCurrent = 1;
        requestCourses();
    }
}
