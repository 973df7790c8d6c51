/*
 * A GridView that always asks to be as tall as all of its rows, so an enclosing scroll view does
 * the scrolling.
 */
package com.prisavan.tools.myGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 嵌套在滚动视图中的网格：高度撑开到全部行，不自己滚动
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The MeasureSpec size keeps only 30 bits, and MAX_VALUE >> 2 fits in them. AT_MOST with
        // this size makes GridView add up every row's height.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
