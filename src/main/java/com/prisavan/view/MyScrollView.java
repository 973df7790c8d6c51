/*
 * Reports every change of scroll position to up to two optional listeners. One receives only the
 * new vertical offset; the other receives the view together with the new and old offsets on both
 * axes.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(int scrollY);
    }

    public interface ScrollViewListener {
        void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangeListener onScrollChangeListener;
    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        // Replaces any earlier listener; passing null stops these callbacks.
        onScrollChangeListener = listener;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the view's own scroll handling is done before any listener
        // hears about it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            // t is the new vertical scroll offset in pixels.
            onScrollChangeListener.onScrollChange(t);
        }
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
