/*
 * Single-line text view that cycles through ScrollInfo titles. setList shows the first title at
 * once, and startScroll posts nextTask. nextTask advances the index, slides the new title up from
 * below and reposts itself every INTERVAL ms until setList, startScroll or detaching removes it.
 */
package com.prisavan.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisavan.bean.ScrollInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告栏：逐条显示公告内容，每 3 秒自下而上换一条
 */
public class ScrrollTextView extends TextView {

    private static final int INTERVAL = 3000;
    private List<ScrollInfo> list = new ArrayList<>();
    private int index;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last title; e.g. with 3 items the index runs 0, 1, 2, 0.
            index = (index + 1) % list.size();
            showCurrent(true);
            postDelayed(this, INTERVAL);
        }
    };

    public ScrrollTextView(Context context) {
        this(context, null);
    }

    public ScrrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setList(List<ScrollInfo> list) {
        // The list is kept, not copied, and cycling stops; call startScroll again to resume.
        this.list = list;
        index = 0;
        removeCallbacks(nextTask);
        showCurrent(false);
    }

    /**
     * Starts switching; one item or none just stays shown.
     */
    public void startScroll() {
        removeCallbacks(nextTask);
        // Reschedules only when there is more than one title, so nextTask never runs on an empty
        // list.
        if (list.size() > 1) {
            postDelayed(nextTask, INTERVAL);
        }
    }

    private void showCurrent(boolean animate) {
        setText(list.isEmpty() ? "" : list.get(index).getTitle());
        if (animate) {
            // Slides in from one view-height below (Y offset 1 relative to itself) to its place
            // over 300 ms.
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(300);
            startAnimation(in);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }
}
