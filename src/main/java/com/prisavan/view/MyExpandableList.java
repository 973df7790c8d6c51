/*
 * Replaces the parent's height spec with AT_MOST a very large size. The list then measures to the
 * combined height of its visible group and child rows, and a surrounding scroll view does the
 * scrolling.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 嵌套在滚动视图中的可展开列表：高度撑开到全部展开的行
 */
public class MyExpandableList extends ExpandableListView {

    public MyExpandableList(Context context) {
        super(context);
    }

    public MyExpandableList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by two keeps the size clear of the two bits that MeasureSpec uses for its
        // mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
