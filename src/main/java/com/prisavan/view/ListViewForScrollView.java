/*
 * Inherits ChildListView's measuring unchanged, so it also takes the full height of all its rows
 * inside a scroll view.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollView 中使用的列表，同 ChildListView
 */
public class ListViewForScrollView extends ChildListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
