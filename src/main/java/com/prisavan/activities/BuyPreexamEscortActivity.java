/*
 * Shows two tabs over one FrameLayout, each backed by a fragment, with the single-family content
 * shown first. onCreate builds the views and adds a SingleFamilyFragment to the container. Each
 * tab click then replaces the container's fragment with a new instance and swaps the tab text
 * colours and underline. The fragment manager is set in onCreate, which has to run before any
 * click handler uses it.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.fragments.GeneralPracticeFragment;
import com.prisavan.fragments.SingleFamilyFragment;
import com.prisavan.utils.ActivityUtils;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BuyPreexamEscortActivity extends BaseActivity implements OnClickListener {
    private LinearLayout singleFamilyLayout;
    private LinearLayout generalPracticeLayout;
    private TextView singleFamilyTab;
    private TextView generalPracticeTab;
    private View firstLine;
    private View secondLine;
    private Fragment singleFamilyFragment;
    private Fragment generalPracticeFragment;
    private FrameLayout fragmentContainer;//整体父控件
    private String courseId;// 课程id
    private FragmentManager fragmentManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_buy_preexa_escort_layout);
        initViews();
        // 获得fragment管理者
        fragmentManager = getSupportFragmentManager();
        // 开启fragment管理事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        singleFamilyFragment = new SingleFamilyFragment();
        // add is used rather than replace because the container is still empty. No tab colours are
        // set here, so the starting tab look is whatever the layout defines.
        transaction.add(R.id.buy_preexa_escort_fl, singleFamilyFragment);
        transaction.commit();
    }

    private void initViews() {
        singleFamilyLayout = (LinearLayout) this.findViewById(R.id.single_family_ll);
        generalPracticeLayout = (LinearLayout) this.findViewById(R.id.general_practice_ll);
        singleFamilyLayout.setOnClickListener(this);
        generalPracticeLayout.setOnClickListener(this);
        singleFamilyTab = (TextView) this.findViewById(R.id.single_family_tv);
        generalPracticeTab = (TextView) this.findViewById(R.id.general_practice_tv);
        firstLine = this.findViewById(R.id.lineforbuypre1);
        secondLine = this.findViewById(R.id.lineforbuypre2);
        fragmentContainer = (FrameLayout) this.findViewById(R.id.buy_preexa_escort_fl);

        singleFamilyLayout = (LinearLayout) findViewById(R.id.single_family_ll);
        generalPracticeLayout = (LinearLayout) findViewById(R.id.general_practice_ll);
        initFields();
    }

    public void initFields() {

        // Course id from the "courseId" extra; it is null when the extra is missing.
        courseId = getIntent().getStringExtra("courseId");

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Each click opens its own transaction. A new fragment instance is created every time, so
        // the replaced one's state is not kept, even when the already selected tab is tapped
        // again. An unknown id commits an empty transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.general_practice_ll:
                generalPracticeFragment = new GeneralPracticeFragment();
                transaction.replace(R.id.buy_preexa_escort_fl, generalPracticeFragment);
                // firstLine underlines the single-family tab and secondLine the general-practice
                // tab; only the selected tab's line stays visible.
                firstLine.setVisibility(View.GONE);
                generalPracticeTab.setTextColor(getResources().getColor(
                        R.color.theme_title_tab_checked));
                singleFamilyTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                secondLine.setVisibility(View.VISIBLE);
                break;

            case R.id.single_family_ll:
                singleFamilyFragment = new SingleFamilyFragment();
                transaction.replace(R.id.buy_preexa_escort_fl, singleFamilyFragment);
                firstLine.setVisibility(View.VISIBLE);
                singleFamilyTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                generalPracticeTab.setTextColor(getResources().getColor(
                        R.color.theme_title_tab_unchecked));
                secondLine.setVisibility(View.GONE);
                break;
        }
        transaction.commit();
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Dark status bar icons are requested first. When that call returns false, a translucent
        // black status bar colour is set instead so the default light icons stay readable.
        if (!ActivityUtils.setStatusBarLightMode(this, true)) {
            // 设置状态栏颜色
            ActivityUtils.setStatusBarColor(this, 0x55000000);
        }
    }

}
