/*
 * Shows the user's agreements under two tabs, one for unsigned and one for signed, in the
 * my_agreement_fl container. The unsigned tab is loaded first. Each tab click builds a new
 * fragment, replaces the container, and sets the tab colors and underline. Back returns result
 * code 257 with a "total" extra taken from the unsigned fragment.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.fragments.NotSigneFragment;
import com.prisavan.fragments.SignedFragment;

/**
 * 我的协议（待签约/已签约）
 */

public class MyAgreementActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout notSignedLayout,signedLayout;
    private TextView notSignedText,signedText;
    private View notSignedLine,signedLine;
    private SignedFragment signedFragment;
    private NotSigneFragment notSignedFragment;
    private FragmentManager fragmentManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_agreement_activity_layout);
        // The unsigned fragment is added before the tab views are bound, so the first tab's
        // content shows at once.
        notSignedFragment = new NotSigneFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.my_agreement_fl,notSignedFragment);
        transaction.commit();
        initFields();
    }

    /**
     * 拦截返回键
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Reads the most recently created unsigned fragment, even when the signed tab is showing
        // and that fragment has been replaced.
        intent.putExtra("total",notSignedFragment.getTotal());
        // The caller receives result code 257; App.finishSameClass then closes the page in place
        // of the default back action.
        setResult(257,intent);
        App.finishSameClass(this);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    /**
     * 控件初始化
     */
    private void initFields() {
        // Binds the tab views; only the two tab layouts get click listeners.
        notSignedLayout = (LinearLayout)findViewById(R.id.not_signed_ll);
        signedLayout = (LinearLayout)findViewById(R.id.signed_ll);
        notSignedText = (TextView)findViewById(R.id.not_signed_tv);
        signedText = (TextView)findViewById(R.id.signed_tv);
        notSignedLine = findViewById(R.id.lineforbuypre1);
        signedLine = findViewById(R.id.lineforbuypre2);
        notSignedLayout.setOnClickListener(this);
        signedLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The transaction is committed for every click; only the two tab layouts reach this
        // method.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (v.getId()){
            case R.id.not_signed_ll://待签约
                // A fresh fragment is made on every tab click, even when that tab is already
                // showing, so its content loads again.
                notSignedFragment = new NotSigneFragment();
                notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                notSignedLine.setVisibility(View.VISIBLE);
                signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                signedLine.setVisibility(View.GONE);
                transaction.replace(R.id.my_agreement_fl,notSignedFragment);
                break;
            case R.id.signed_ll://已签约
                signedFragment = new SignedFragment();
                signedText.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                signedLine.setVisibility(View.VISIBLE);
                notSignedText.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                notSignedLine.setVisibility(View.GONE);
                transaction.replace(R.id.my_agreement_fl,signedFragment);
                break;
        }
        transaction.commit();
    }
}
