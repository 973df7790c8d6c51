/*
 * Pages through one exam's goods, eight per request, in a pull-to-refresh XListView. onRefresh
 * resets pageIndex and onLoadMore advances it, and both then call loadGoods. handleJsonResponse
 * ends the loading indicators and decides from the total count whether more pages exist. It then
 * replaces goods or extends it. A failed request undoes the page step.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.utils.DateUtils;
import com.prisavan.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.CourseGoodAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程商品 of one exam (extras bigClass, categoryId, courseName), paged 8 at a time; a good opens
 * CommodityDetailsActivity (CourseGoodAdapter). Endpoint as the sibling goods lists
 * (SelectCourse2OtherSplitFragment): /fanli/getCommodityList → "count", "commodityList".
 */
public class CourseGoodsActivity extends BaseActivity implements XListView.XListViewListener {

    private static final int PAGE_SIZE = 8;
    private XListView listView;
    private CourseGoodAdapter adapter;
    private final List<CommodityDetails> goods = new ArrayList<>();
    private int pageIndex = 1;
    private String bigClass, categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_goods);
        bigClass = getIntent().getStringExtra("bigClass");
        categoryId = getIntent().getStringExtra("categoryId");
        ((TextView) findViewById(R.id.tetle_tv)).setText(getIntent().getStringExtra("courseName"));
        listView = findViewById(R.id.course_split_xlv);
        listView.setEmptyView(findViewById(R.id.no_data));
        adapter = new CourseGoodAdapter(context);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        loadGoods(true);
    }

    private void loadGoods(boolean progress) {
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channel);
        map.put("isHomePage", "0");
        map.put("isRecommend", "0");
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("bigClass", bigClass == null ? "" : bigClass);
        // categoryId falls back to bigClass and then to the empty string. For example, bigClass
        // "5" with no categoryId sends categoryId "5".
        map.put("categoryId", categoryId != null ? categoryId : bigClass == null ? "" : bigClass);
        // Request code 2305 is the only one used here. Only the first load from onCreate passes
        // progress as true.
        requestData(App.apiBaseUrl + "/fanli/getCommodityList", map, 2305, progress, true);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadGoods(false);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadGoods(false);
    }

    /**
     * Both indicators are stopped because either may be running. The refresh time is stamped only
     * when data arrived.
     */
    private void stopLoading(boolean success) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (success) {
            listView.setRefreshTime(DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        stopLoading(true);
        int count = json.optInt("count");
        // Rounds count up to whole pages of eight: 16 gives 2 and 17 gives 3. A count of 0 gives
        // 1, so an empty result turns load-more off on page 1.
        int pageCount = count > 0 && count % PAGE_SIZE == 0 ? count / PAGE_SIZE : count / PAGE_SIZE + 1;
        listView.setPullLoadEnable(pageIndex < pageCount);
        if (pageIndex == 1) {
            goods.clear();
        }
        JSONArray list = json.optJSONArray("commodityList");
        for (int i = 0; list != null && i < list.length(); i++) {
            goods.add(new Gson().fromJson(list.optJSONObject(i).toString(), CommodityDetails.class));
        }
        adapter.setGoods(goods);
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Rolls back onLoadMore's step so the next pull retries that page. Page 1 stays at 1.
        if (pageIndex > 1) pageIndex--;
        stopLoading(false);
    }

    @Override
    protected void onErrorCode(int requestCode) {
        onRequestError(requestCode);
    }
}
