/*
 * Measures the list at its full content height by replacing the parent's height spec. A
 * surrounding scroll view then scrolls all the rows, and the list itself has nothing to scroll.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 嵌套在滚动视图中的列表：高度撑开到全部行，不自己滚动
 */
public class ChildListView extends ListView {

    public ChildListView(Context context) {
        super(context);
    }

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is shifted right by two because MeasureSpec keeps its mode in the top two bits, and
     * a larger size would spill into them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size lets the list measure every row.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
