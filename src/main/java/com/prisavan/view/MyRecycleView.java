/*
 * Measures to the height of its items rather than a bounded viewport, so a surrounding scroll view
 * does the scrolling.
 */
package com.prisavan.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 嵌套在滚动视图中的 RecyclerView：高度撑开到全部条目
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST spec with a very large size, shifted right by two to stay clear of
        // MeasureSpec's mode bits, leaves the height limited only by the content.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
