/*
 * Shows the user's coupons in three swipeable pages, one per coupon state, under three tab
 * headers. initFields builds the three fragments, and initViews wires the header clicks and a
 * ViewPager over that same list. loadCoupons sends one request, and its reply only relabels the
 * headers with counts. A header click and a swipe both end in selectTab, which styles titles and
 * underlines by index, so fragments, tabTitles and tabLines must stay in the same order.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.MyCouponFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.TabPagerAdapter;

import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private ViewPager viewPager;
    /**
     * Index i holds the fragment made with state i, and the pager serves this list by position, so
     * its order is the page order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    /**
     * Sent as paging parameters with the coupon request; nothing here changes them, so the request
     * asks for page 1 with size 8.
     */
    private int pageIndex = 1, pageSize = 8;
    private int state = 0;
    /**
     * Filled in initViews in tab order (title1 and line1 first), so index i of both lists belongs
     * to page i, as selectTab and handleJsonResponse expect.
     */
    private List<TextView> tabTitles = new ArrayList<>();
    private List<View> tabLines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupon_activity_layout);
        // The pager adapter reads fragments, so initFields must run first, and the reply writes
        // into tabTitles, which initViews fills.
        initFields();
        initViews();
        loadCoupons();
    }

    private void initFields() {
        for (int i = 0; i < 3; i++) {
            Bundle arg = new Bundle();
            arg.putInt("state", i);
            fragments.add(MyCouponFragment.newInstance(arg));
        }
    }

    @SuppressLint("FindViewByIdCast")
    private void initViews() {
        titleTv = findViewById(R.id.id_title);
        titleTv.setText("我的优惠券");

        // All three header containers share onClick, which maps each id to a page index.
        findViewById(R.id.unused_ll).setOnClickListener(this);
        findViewById(R.id.used_ll).setOnClickListener(this);
        findViewById(R.id.expired_ll).setOnClickListener(this);

        tabTitles.add((TextView) findViewById(R.id.my_coupon_title1));
        tabLines.add(findViewById(R.id.my_coupon_line1));

        tabTitles.add((TextView) findViewById(R.id.my_coupon_title2));
        tabLines.add(findViewById(R.id.my_coupon_line2));

        tabTitles.add((TextView) findViewById(R.id.my_coupon_title3));
        tabLines.add(findViewById(R.id.my_coupon_line3));

        viewPager = findViewById(R.id.my_coupon_vp);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With only three pages, a limit of 3 keeps every page attached, so switching tabs does
        // not destroy and recreate them.
        viewPager.setOffscreenPageLimit(3);
    }


    /**
     * Walks every tab. The tab at position gets dark text (g333333) and a visible underline, and
     * every other tab gets gray text (g999999) and an underline set to GONE. Example: position 2
     * lights the third tab and dims the first two, and a position outside 0..2 dims all three.
     * Each visibility change is also passed to VdsAgent.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabTitles.size(); i++) {
            if (position == i) {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.g333333));
                View line = tabLines.get(i);
                line.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(line, View.VISIBLE);
            } else {
                tabTitles.get(i).setTextColor(getResources().getColor(R.color.g999999));
                View line = tabLines.get(i);
                line.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(line, View.GONE);
            }
        }
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    private void loadCoupons() {
        HashMap<String, String> map = new HashMap<>();
        // App.getAccount(context) must return a logged-in user, because its session ID and uid are
        // read directly.
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("uid", App.getAccount(context).getUid());
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("state", String.valueOf(state));
        // Counts are asked for the category held in the app-wide course list.
        map.put("categoryId", String.valueOf(App.getInstance().courseList.getCategoryId()));
        showProgress(false);
        // 0x900 + 2 (0x902) tags this request, and handleJsonResponse compares against the same
        // expression, so change both together.
        requestData(App.apiBaseUrl + "/coupon/myCoupon", map, 0x900 + 2);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void handleJsonResponse(JSONObject response, int requestID) {
        if (requestID == 0x900 + 2) {
            // Only a zero errcode relabels the tabs, and optInt yields 0 for a missing count. A
            // reply with unUseCount 5 and no useCount gives "未使用(5)" and "已使用(0)". Any other
            // errcode leaves the labels as they were.
            if (response.optInt("errcode") == 0) {
                //未使用
                tabTitles.get(0).setText("未使用(" + response.optInt("unUseCount") + ")");
                //已使用
                tabTitles.get(1).setText("已使用(" + response.optInt("useCount") + ")");
                //已过期
                tabTitles.get(2).setText("已过期(" + response.optInt("expireCount") + ")");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each header sets the page and calls selectTab directly. When the page actually changes,
        // onPageSelected calls selectTab again with the same index, which gives the same result.
        switch (v.getId()) {
            case R.id.unused_ll:
                //未使用
                viewPager.setCurrentItem(0);
                selectTab(0);
                break;
            case R.id.used_ll:
                //已使用
                viewPager.setCurrentItem(1);
                selectTab(1);
                break;
            case R.id.expired_ll:
                //已过期
                viewPager.setCurrentItem(2);
                selectTab(2);
                break;
        }
    }
}
