/*
 * Spacer whose width follows the normal measure spec while its height ignores the spec and takes
 * the platform's status_bar_height dimension, looked up by name on each measure. If that resource
 * isn't found, the id is 0 and the height stays 0.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度等于系统状态栏高度的占位视图，背景由布局给出
 */
public class StatusBarHeightView extends View {

    public StatusBarHeightView(Context context) {
        super(context);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
