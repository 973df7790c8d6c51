/*
 * Hosts a two-tab screen that swaps a WrongTopicsFragment or a CollectionFragment into one
 * container. onCreate picks the first fragment from the isWrong extra, which defaults to the
 * wrong-topics one. Each tap on a tab layout replaces the fragment and restyles both tabs' text
 * colors and underlines. initFields must run before any styling, since it binds the tab views that
 * both paths use.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.fragments.CollectionFragment;
import com.prisavan.fragments.WrongTopicsFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 错题、收藏界面
 */
public class WrongTopicsAndCollectionActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout wrongTopicsLayout;
    private TextView wrongTopicsTab;
    private LinearLayout collectionLayout;
    private TextView collectionTab;
    private View wrongTopicsLine;
    private View collectionLine;

    private WrongTopicsFragment wrongTopicsFragment;
    private CollectionFragment collectionFragment;
    /**
     * Obtained in onCreate; onClick begins each of its transactions from it.
     */
    private FragmentManager fragmentManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_topics_and_collection_activity_layout);
        fragmentManager = getSupportFragmentManager();
        // The transaction is begun before initFields but committed only after the branch below
        // adds its replace.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        initFields();
        boolean isWrong = getIntent().getBooleanExtra("isWrong", true);
        // In the wrong-topics branch the tab views stay as the layout defines them; only the
        // collection branch restyles them.
        if(isWrong){
            wrongTopicsFragment = new WrongTopicsFragment();
            // The inner transaction.replace is evaluated as an argument, so the replace happens
            // here and VdsAgent is given its result. Removing the wrapper must keep that replace
            // call.
            VdsAgent.onFragmentTransactionReplace(transaction, R.id.wrong_topics_collection_fl, wrongTopicsFragment,
                    transaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment));
            transaction.commit();
        } else {
            collectionFragment = new CollectionFragment();
            VdsAgent.onFragmentTransactionReplace(transaction, R.id.wrong_topics_collection_fl, collectionFragment,
                    transaction.replace(R.id.wrong_topics_collection_fl, collectionFragment));

            // Shows the collection underline and checked color and hides the wrong-topics ones,
            // the same state a collection tab click sets.
            collectionLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(collectionLine, View.VISIBLE);
            collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
            wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
            wrongTopicsLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(wrongTopicsLine, View.GONE);
            transaction.commit();
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
    }

    /**
     * Binds the tab layouts, labels and underline views, and routes taps on both layouts to
     * onClick.
     */
    private void initFields() {
        wrongTopicsLayout = (LinearLayout) findViewById(R.id.wrong_topics_ll);
        wrongTopicsTab = (TextView) findViewById(R.id.wrong_topics_tv);
        collectionLayout = (LinearLayout) findViewById(R.id.collection_ll);
        collectionTab = (TextView) findViewById(R.id.collection_tv);

        wrongTopicsLine = findViewById(R.id.line1);
        collectionLine = findViewById(R.id.line2);

        wrongTopicsLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // A new transaction is made for each click. A fresh fragment is created even when that tab
        // is already showing, so its state starts over.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()){
            case R.id.wrong_topics_ll:
                wrongTopicsFragment = new WrongTopicsFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.wrong_topics_collection_fl, wrongTopicsFragment,
                        transaction.replace(R.id.wrong_topics_collection_fl, wrongTopicsFragment));

                wrongTopicsLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(wrongTopicsLine, View.VISIBLE);
                wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                collectionLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(collectionLine, View.GONE);
                break;
            case R.id.collection_ll:
                collectionFragment = new CollectionFragment();
                VdsAgent.onFragmentTransactionReplace(transaction, R.id.wrong_topics_collection_fl, collectionFragment,
                        transaction.replace(R.id.wrong_topics_collection_fl, collectionFragment));

                collectionLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(collectionLine, View.VISIBLE);
                collectionTab.setTextColor(getResources().getColor(R.color.theme_title_tab_checked));
                wrongTopicsTab.setTextColor(getResources().getColor(R.color.theme_title_tab_unchecked));
                wrongTopicsLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(wrongTopicsLine, View.GONE);
                break;
        }
        // Committed for every click, including an id matched by neither case, when the transaction
        // is empty.
        transaction.commit();
    }

}
