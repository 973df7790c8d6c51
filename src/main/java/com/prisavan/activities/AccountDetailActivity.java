/*
 * Shows one paged list of account entries on two pager pages and keeps the tabs, the pager and the
 * loading in step. onRefresh and initFields set pageIndex and refreshing, then load sends the
 * request. handleJsonResponse or onRequestError then calls updatePages, which pushes the new state
 * into both fragments. Page 1 replaces items and later pages append to it. A failed page is rolled
 * back so that the next load-more asks for it again.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.AccountAdapters;
import com.prisavan.fragments.AccountAllFragment;
import com.prisavan.fragments.AccountWithdrawalFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户明细 of the commission account (from MyAccountActivity): 全部 and 提现 pages over one list,
 * 15 entries a page; the pages' pull-to-refresh calls onRefresh, their load-more initFields.
 * Endpoint: no sibling lists account entries (MyAccountActivity reads only the balance,
 * /fanli/getCertificationInfo), so this asks /fanli/getAccountDetail (uid, sessionid, pageIndex,
 * pageSize) → "pagecount", "list" [title, amount, addTime, type].
 */
public class AccountDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_SIZE = 15;
    public ArrayList<AccountAdapters.Entry> items = new ArrayList<>();
    private AccountAllFragment allFragment;
    private AccountWithdrawalFragment withdrawalFragment;
    private ViewPager viewPager;
    private TextView allTab, withdrawalTab;
    private View allLine, withdrawalLine;
    private int pageIndex = 1;
    /**
     * True when the current load came from onRefresh. updatePages uses it so the fragments can
     * tell a finished refresh from a finished load-more.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        allTab = findViewById(R.id.left_tv);
        withdrawalTab = findViewById(R.id.right_tv);
        allLine = findViewById(R.id.line1);
        withdrawalLine = findViewById(R.id.line2);
        allTab.setOnClickListener(this);
        withdrawalTab.setOnClickListener(this);
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
        // id>:<position>", so after recreation the restored instances are found here and reused.
        // New instances would never be attached, and updatePages would be updating fragments that
        // are not shown.
        allFragment = (AccountAllFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (allFragment == null) {
            allFragment = new AccountAllFragment();
        }
        withdrawalFragment = (AccountWithdrawalFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (withdrawalFragment == null) {
            withdrawalFragment = new AccountWithdrawalFragment();
        }
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? allFragment : withdrawalFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not report the initial page to onPageSelected, so the first tab is styled
        // by hand.
        selectTab(0);
        onRefresh();
    }

    private void selectTab(int position) {
        allTab.setTextColor(getResources().getColor(position == 0 ? R.color.theme_title_tab_checked : R.color.theme_title_tab_unchecked));
        withdrawalTab.setTextColor(getResources().getColor(position == 1 ? R.color.theme_title_tab_checked : R.color.theme_title_tab_unchecked));
        allLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        withdrawalLine.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs register this listener, so any id other than left_tv means the
        // withdrawal page. The page change then restyles the tabs through onPageSelected.
        viewPager.setCurrentItem(v.getId() == R.id.left_tv ? 0 : 1);
    }

    /**
     * Reloads from page 1.
     */
    public void onRefresh() {
        pageIndex = 1;
        refreshing = true;
        load();
    }

    /**
     * Loads the next page.
     */
    public void initFields() {
        pageIndex++;
        refreshing = false;
        load();
    }

    private void load() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.getAccount(context).getUid());
        map.put("sessionid", App.getAccount(context).getSessionid());
        map.put("pageIndex", String.valueOf(pageIndex));
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        // The fourth argument is true only for the first load into an empty list, so a refresh of
        // a filled list and load-more pass false.
        requestData(App.apiBaseUrl + "/fanli/getAccountDetail", map, 1, pageIndex == 1 && items.isEmpty(), true);
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        // pageIndex still holds the page just requested, so a reply for page 1 replaces the list
        // and any later page appends to it.
        if (pageIndex == 1) {
            items.clear();
        }
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new Gson().fromJson(list.optJSONObject(i).toString(), AccountAdapters.Entry.class));
        }
        // With pagecount 3, page 2 leaves load-more on and page 3 turns it off. A missing
        // pagecount reads as 0 and turns it off.
        boolean more = pageIndex < json.optInt("pagecount");
        updatePages(true, more);
    }

    @Override
    protected void onRequestError(int requestCode) {
        // Undoes initFields' step so the next load-more retries the same page, and page 1 is never
        // lowered. more is passed as true so the user can pull again.
        if (pageIndex > 1) pageIndex--;
        updatePages(false, true);
    }

    @Override
    protected void onErrorCode(int requestCode) {
        onRequestError(requestCode);
    }

    private void updatePages(boolean loaded, boolean more) {
        // A fragment's adapter is null until that page has built its view, so a page not yet
        // created is skipped.
        if (allFragment.adapter != null) {
            allFragment.adapter.notifyDataSetChanged();
            allFragment.listView.setPullLoadEnable(more);
            // This is true only after a successful refresh; failures and load-more pages pass
            // false.
            allFragment.onDataLoaded(loaded && refreshing);
        }
        if (withdrawalFragment.adapter != null) {
            withdrawalFragment.adapter.notifyDataSetChanged();
            withdrawalFragment.listView.setPullLoadEnable(more);
            withdrawalFragment.onDataLoaded(loaded && refreshing);
        }
    }
}
