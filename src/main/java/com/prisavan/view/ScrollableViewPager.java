/*
 * NoScrollViewPager with an inverted switch: setScanScroll(true) enables swiping and false
 * disables it, by passing the negation to setNoScroll.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可开关手势滑动的 ViewPager
 */
public class ScrollableViewPager extends NoScrollViewPager {

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scroll) {
        setNoScroll(!scroll);
    }
}
