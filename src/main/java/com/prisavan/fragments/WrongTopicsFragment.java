/*
 * Shows the total of wrong questions for each subject in the app's course list, and opens that
 * subject's unit list when the total is above zero. On each resume, loadCounts copies the course
 * list, resets counts and replies, and sends one request per course with the course's index as the
 * request id. Each reply adds its units' quecount into counts at that index. countReply waits
 * until replies reaches the course count and then posts message 1. The handler for message 1 turns
 * the counts into a Collectiontips and passes it to showTips.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.WrongOrCollectUnitListActivity;
import com.prisavan.bean.Collectiontips;
import com.prisavan.bean.HomeSelectCourse;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题 tab: how many wrong questions each subject of the user's course list has; a subject with
 * some opens its unit list (WrongOrCollectUnitListActivity, state "1").
 * Endpoint: the unit list screen's own /myStudyCenter/findWrongUnitList per course; the subject's
 * count is the sum of its units' "quecount".
 */
public class WrongTopicsFragment extends BaseFragmentNew {

    /**
     * Protected, like listPath and showTips, so a subclass can reuse this counting flow and change
     * where rows come from or how they are shown.
     */
    protected ListView listView;
    private TextView emptyText;
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    /**
     * Holds one total per entry of courses, at the same index; it is rebuilt on every load, so
     * totals from an earlier resume never carry over.
     */
    private int[] counts;
    /**
     * Counts the callbacks from the current round of requests; it is compared with courses.size()
     * to decide when to build the list.
     */
    private int replies;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrong_collection, container, false);
        listView = view.findViewById(R.id.id_list);
        emptyText = view.findViewById(R.id.no_content_tv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCounts();
    }

    /**
     * This path is appended to App.apiBaseUrl for every course; overriding it points the same
     * counting at another unit list.
     */
    protected String listPath() {
        return "/myStudyCenter/findWrongUnitList";
    }

    private void loadCounts() {
        // Copied fresh each time, so subjects added or removed since the last resume are picked
        // up.
        courses.clear();
        if (App.getInstance().courseList != null && App.getInstance().courseList.getCourseList() != null) {
            courses.addAll(App.getInstance().courseList.getCourseList());
        }
        counts = new int[courses.size()];
        replies = 0;
        // With no courses, no request is sent and countReply never runs, so the list keeps
        // whatever adapter it had and only the empty text is shown.
        emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
        if (!courses.isEmpty()) {
            showProgress(true);
        }
        for (int i = 0; i < courses.size(); i++) {
            java.util.HashMap<String, String> map = new java.util.HashMap<>();
            map.put("uid", App.getAccount(context).getUid());
            map.put("sessionid", App.getAccount(context).getSessionid());
            map.put("courseId", courses.get(i).getId());
            map.put("pageIndex", "");
            map.put("pageSize", "");
            map.put("orderby", "");
            map.put("market", App.channel);
            // The loop index i is the request id, so each reply's what names the course whose
            // counts slot it fills.
            requestFull(App.apiBaseUrl + listPath(), map, i, false, false);
        }
    }

    @Override
    protected void onResponseJson(JSONObject json, int what) throws Exception {
        // A reply without a "list" array adds nothing, and a unit without quecount adds 0 through
        // optInt. For units with quecount 3 and 5, counts[what] becomes 8.
        JSONArray units = json.optJSONArray("list");
        for (int i = 0; units != null && i < units.length(); i++) {
            counts[what] += units.getJSONObject(i).optInt("quecount");
        }
        countReply();
    }

    @Override
    protected void onRequestEnd(int what) {
        countReply();
    }

    @Override
    protected void onRequestError(int what) {
        countReply();
    }

    /**
     * The list is shown once every subject has answered.
     */
    private void countReply() {
        // Pre-increment means the first call makes replies 1; with three courses, the third call
        // is the one that shows the list.
        if (++replies == courses.size()) {
            hideProgress();
            // The list is built in the handler's message callback rather than inline here.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // The tips list has the reply shape {collectList: [{courseId, title, num}]}.
        StringBuilder json = new StringBuilder("{\"collectList\":[");
        // Rows follow the order of courses, so row i is the course at index i and shows counts[i].
        for (int i = 0; i < courses.size(); i++) {
            if (i > 0) json.append(',');
            json.append(new Gson().toJson(new Tip(courses.get(i).getId(), courses.get(i).getTitle(), counts[i])));
        }
        showTips(new Gson().fromJson(json.append("]}").toString(), Collectiontips.class));
    }

    protected void showTips(Collectiontips tips) {
        listView.setAdapter(new WrongAdapter(tips.getCollectList()));
    }

    /**
     * A plain carrier whose field names courseId, title and num become the JSON keys that
     * Collectiontips is read from.
     */
    private static class Tip {
        final String courseId, title;
        final int num;

        Tip(String courseId, String title, int num) {
            this.courseId = courseId;
            this.title = title;
            this.num = num;
        }
    }

    /**
     * The collection tab's row (collection_adapter_item), opening the wrong-question units.
     */
    private class WrongAdapter extends BaseAdapter {
        private final List<Collectiontips.CollectListBean> tips;

        WrongAdapter(List<Collectiontips.CollectListBean> tips) {
            this.tips = tips;
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.collection_adapter_item, parent, false);
            }
            final Collectiontips.CollectListBean tip = tips.get(position);
            // Rows with a zero total show the no-count block and hide the count and practice
            // views. Every visibility is set both ways because convertView may be a reused row.
            boolean some = tip.getNum() > 0;
            ((TextView) view.findViewById(R.id.course_title_tv)).setText(tip.getTitle());
            ((TextView) view.findViewById(R.id.collection_num_tv)).setText(tip.getNum() + "");
            view.findViewById(R.id.collection_num_ll).setVisibility(some ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.collection_no_num_ll).setVisibility(some ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.practice_tv).setVisibility(some ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.item_container).setOnClickListener(v -> {
                VdsAgent.onClick(this, v);
                // The total is checked again on click, so tapping a row whose total is zero does
                // nothing. Otherwise the title, total, course id and state "1" go to the unit
                // list.
                if (tip.getNum() > 0) {
                    startActivity(new Intent(context, WrongOrCollectUnitListActivity.class)
                            .putExtra("acTitle", tip.getTitle())
                            .putExtra("num", tip.getNum())
                            .putExtra("courseId", tip.getCourseId())
                            .putExtra("state", "1"));
                }
            });
            return view;
        }
    }
}
