/*
 * A loading spinner view that inflates a layout holding one ImageView and shows an animated
 * ProgressDrawable in it. The drawable is built lazily and only once, then started when the window
 * gains focus and stopped when it loses it.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.R;
import com.prisavan.utils.ProgressDrawable;

public class VideoViewProgressBar extends LinearLayout {

    private Context context = null;
    private ProgressDrawable progressDrawable = null;
    /**
     * This field initializer runs after the LinearLayout constructor and before the constructor
     * bodies, so getResources is already usable. The drawable is given this single color.
     */
    private int[] colors = {
            getResources().getColor(R.color.gf8a92f)
    };

    public VideoViewProgressBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoViewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the root's layout params from XML are not applied when it is
        // added to this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.video_progress_bar,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.video_progress_bar_image);

        initProgressDrawable();

        imageView.setImageDrawable(progressDrawable);
        this.addView(view);
    }

    private void initProgressDrawable() {
        // Both initView and onWindowFocusChanged call this, and the guard keeps a single drawable,
        // so later calls never reset the color, trim or size set below.
        if (progressDrawable == null) {
            progressDrawable = new ProgressDrawable(getContext(), this);
            progressDrawable.setColors(colors);
            progressDrawable.setAlpha(255);
            progressDrawable.setStartEndTrim(0f, 0.6f);
            progressDrawable.setSize(0);
            progressDrawable.setArrowScale(1f);
        }
    }

    /**
     * 窗口获得焦点时启动加载动画，失去焦点时停止
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 先初始化
        initProgressDrawable();
        // Focus can change many times, and each change starts or stops the same drawable.
        if (hasWindowFocus) {
            progressDrawable.start();
        } else {
            progressDrawable.stop();
        }
    }
}
