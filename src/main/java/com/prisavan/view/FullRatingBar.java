/*
 * A RatingBar that moves only in whole-star steps and reports each rating change to a simpler
 * one-argument listener.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 只取整星的评分条，评分变化时回调
 */
public class FullRatingBar extends RatingBar {

    public interface RatingChangeListener {
        void onRatingChanged(float rating);
    }

    public FullRatingBar(Context context) {
        this(context, null);
    }

    public FullRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A step size of 1 keeps every rating a whole number of stars.
        setStepSize(1);
    }

    public void setOnRatingChangeListener(final RatingChangeListener listener) {
        // Replaces any listener set earlier through setOnRatingBarChangeListener.
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is dropped, so changes made in code are reported the same way as user
                // touches.
                listener.onRatingChanged(rating);
            }
        });
    }
}
