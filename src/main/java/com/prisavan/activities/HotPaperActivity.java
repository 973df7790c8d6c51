/*
 * Lists every hot paper of the current course and opens the tapped one. onCreate binds the list to
 * its adapter and reads the course id once. onResume requests the list again each time the screen
 * returns, so the list is refreshed after a paper is closed. Each reply replaces papers wholesale,
 * and clicks index into that same list, so the adapter rows and papers must stay in the same
 * order.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.HotPaper;
import com.prisavan.utils.PaperLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.HotPaperAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门试卷 (from 我的课程): every hot paper of the current course, where the home page shows
 * three. Same endpoint and paper type as the home page: /study/getUnitlist (type 7, no paging) →
 * "unitlist" [unitid, title]; a paper opens through PaperLoader with type 294.
 */
public class HotPaperActivity extends BaseActivity {

    /**
     * Filled only by handleJsonResponse and read by onPaperItemClick, so a row position maps
     * straight to an entry here.
     */
    private final List<HotPaper> papers = new ArrayList<>();
    private HotPaperAdapter adapter;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_topic_of_the_past_years_layout);
        ((TextView) findViewById(R.id.tetle_tv)).setText("热门试卷");
        // Without a selected course, courseId stays null and goes into the request map and
        // PaperLoader as null.
        if (App.getInstance().selectedCourse != null) {
            courseId = App.getInstance().selectedCourse.getId();
        }
        ListView listView = findViewById(R.id.topic_past_years_lv);
        adapter = new HotPaperAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HotPaperItemClick(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        // Type 7 with isPageing 0 asks for the whole list in one reply rather than the first page.
        params.put("type", "7");
        params.put("isPageing", "0");
        requestData(App.apiBaseUrl + "/study/getUnitlist", params, 1);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        // Cleared first so that each onResume reply replaces the list instead of appending
        // duplicates. A reply without unitlist leaves the list empty.
        papers.clear();
        JSONArray units = json.optJSONArray("unitlist");
        for (int i = 0; units != null && i < units.length(); i++) {
            papers.add(new Gson().fromJson(units.optJSONObject(i).toString(), HotPaper.class));
        }
        adapter.setData(papers);
    }

    final void onPaperItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes papers directly, which holds only while the list has no header rows and
        // the adapter keeps the reply's order.
        new PaperLoader(this, 294, "热门试卷", courseId).loadLastPaper(papers.get(position).getUnitid());
    }
}
