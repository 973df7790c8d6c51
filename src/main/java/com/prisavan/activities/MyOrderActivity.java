/*
 * Shows the user's orders under two tabs, awaiting payment and paid, by swapping a fragment into
 * my_order_fl. onCreate puts the awaiting-payment fragment in place, and initFields binds the two
 * headers. onClick builds a fresh fragment for the tapped tab, replaces the current one and
 * restyles both headers. Activity results go to the latest awaiting-payment fragment.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.fragments.PaymentMadeFragment;
import com.prisavan.fragments.PaymentToBeMadeFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout toBeMadeLl, madeLl;
    /**
     * Each tab tap replaces its field with a new instance; only toBeMadeFragment is read outside
     * onClick.
     */
    private Fragment toBeMadeFragment, madeFragment;
    private FragmentManager fragmentManager;
    private TextView toBeMadeTv, madeTv;
    private View toBeMadeLine, madeLine;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity_layout);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        toBeMadeFragment = new PaymentToBeMadeFragment();
        // replace runs as the last argument, so VdsAgent gets the transaction after the replace is
        // queued, and commit then applies it.
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, toBeMadeFragment,
                fragmentTransaction.replace(R.id.my_order_fl, toBeMadeFragment));
        fragmentTransaction.commit();

        // The headers are bound after the first fragment is placed.
        initFields();
    }

    private void initFields() {
        toBeMadeLl = findViewById(R.id.payment_to_be_made_ll);
        madeLl = findViewById(R.id.payment_made_ll);
        toBeMadeTv = findViewById(R.id.payment_to_be_made_tv);
        madeTv = findViewById(R.id.payment_made_tv);
        toBeMadeLine = findViewById(R.id.lineforbuypre1);
        madeLine = findViewById(R.id.lineforbuypre2);
        toBeMadeLl.setOnClickListener(this);
        madeLl.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to toBeMadeFragment only, even while the paid tab is showing.
        toBeMadeFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // One transaction per tap, committed after the switch; an id matching neither case commits
        // it with nothing in it.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.payment_to_be_made_ll:
                // A fresh instance replaces whatever sits in my_order_fl, so state from the tab's
                // earlier fragment is not reused.
                toBeMadeFragment = new PaymentToBeMadeFragment();
                VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, toBeMadeFragment,
                        fragmentTransaction.replace(R.id.my_order_fl, toBeMadeFragment));
                toBeMadeLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(toBeMadeLine, View.VISIBLE);
                // The selected tab gets theme_bar_title text and a visible underline; the other
                // tab gets g333333 text and a hidden underline.
                toBeMadeTv.setTextColor(getResources().getColor(R.color.theme_bar_title));

                madeTv.setTextColor(getResources().getColor(R.color.g333333));
                madeLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(madeLine, View.GONE);
                break;
            case R.id.payment_made_ll:
                madeFragment = new PaymentMadeFragment();
                VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.my_order_fl, madeFragment,
                        fragmentTransaction.replace(R.id.my_order_fl, madeFragment));
                toBeMadeLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(toBeMadeLine, View.GONE);
                madeTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                toBeMadeTv.setTextColor(getResources().getColor(R.color.g333333));
                madeLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(madeLine, View.VISIBLE);
                break;
        }
        fragmentTransaction.commit();
    }
}
