/*
 * Reuses WrongTopicsFragment's loading and list, changing only the endpoint path it queries and
 * the adapter that shows the parsed Collectiontips.
 */
package com.prisavan.fragments;

import com.prisavan.bean.Collectiontips;

import adapter.CollectionTipsAdapter;

/**
 * 收藏 tab: the collected questions per subject, counted from the unit list screen's
 * /myStudyCenter/findCollectUnitList (sum of "quecount"), shown by CollectionTipsAdapter (a subject
 * with some opens its units, state "2").
 */
public class CollectionFragment extends WrongTopicsFragment {

    @Override
    protected String listPath() {
        return "/myStudyCenter/findCollectUnitList";
    }

    @Override
    protected void showTips(Collectiontips tips) {
        // A new adapter is set on each call and replaces the previous one.
        listView.setAdapter(new CollectionTipsAdapter(context, tips));
    }
}
