/*
 * Inherits ChildListView's full-height measuring with nothing added.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 撑开高度的列表，同 ChildListView
 */
public class MyListView extends ChildListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
