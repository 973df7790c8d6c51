/*
 * Adds nothing to NetworkImageView beyond its two constructors, so images load through
 * NetworkImageView's usual image URL and loader.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 首页轮播图和广告图：按地址加载的网络图片，点击由调用方处理
 */
public class HomePageViewImageView extends NetworkImageView {

    public HomePageViewImageView(Context context) {
        super(context);
    }

    public HomePageViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
