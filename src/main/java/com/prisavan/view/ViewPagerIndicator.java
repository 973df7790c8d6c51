/*
 * Draws the dot row for a banner ViewPager and drives that pager. bind attaches a page listener, a
 * touch listener and the repeating carousel task. setData installs an adapter of
 * BannerItemFragment pages, and the page listener moves the highlight by updating selectedX and
 * redrawing. The touch listener, the carousel task and the adapter share the touching, visible and
 * count fields. bind must run first, because setData uses the fragment manager and the pager it
 * stores.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisavan.R;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;

import java.util.ArrayList;

/**
 * 轮播图指示器：绑定 ViewPager，以 BannerItemFragment 显示每张图，画圆点并自动轮播。
 * With more than one banner the pager loops; the carousel advances while visible and untouched.
 */
public class ViewPagerIndicator extends View {

    private static final int CAROUSEL_TIME = 5 * 1000;
    /**
     * In pixels, not scaled by density; dot centres are 4 radii (40 px) apart.
     */
    private final float dotRadius = 10;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float selectedX;
    private int count;
    private boolean visible;
    private boolean touching;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private BannerAdapter adapter;
    private ArrayList<ViewPagerBanner> items = new ArrayList<>();
    private int layoutRes;
    private String source;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The task always reposts itself, so it keeps ticking while held back by touch or
            // visibility and resumes without being posted again.
            if (!touching && visible && count > 1) {
                // Moving one page forward relies on the adapter's very large count, so the pager
                // keeps going past the last banner.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            viewPager.postDelayed(this, CAROUSEL_TIME);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (count > 0) {
                int index = position % count;
                // Maps the looped page back to a banner; e.g. count 3, position 7, offset 0.5
                // gives index 1 and selectedX = 1.5 * 40 = 60. On the last dot the offset is
                // ignored, so the highlight doesn't slide past the end while moving on to the
                // first banner.
                selectedX = (index == count - 1 ? index : index + positionOffset) * dotRadius * 4;
                invalidate();
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(context.getResources().getColor(R.color.ge2e2e2));
        selectedPaint.setColor(context.getResources().getColor(R.color.theme_bar_title));
    }

    /**
     * Must be called before setData/setViewPager.
     */
    public void bind(FragmentManager fragmentManager, ViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only a down or move sets the flag; up, cancel and any other action clear it.
                // Returning false leaves the event to the pager.
                touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
                return false;
            }
        });
        // Removing first keeps only one pending carousel task if bind runs again.
        viewPager.removeCallbacks(autoScrollTask);
        viewPager.postDelayed(autoScrollTask, CAROUSEL_TIME);
    }

    /**
     * The home page's banners, shown with item_fragment_banner for MainActivity (source "1").
     */
    public void setViewPager(ArrayList<ViewPagerBanner> banners) {
        setData(banners, R.layout.item_fragment_banner, "1");
    }

    /**
     * @param source the host screen BannerItemFragment acts for
     */
    public void setData(ArrayList<ViewPagerBanner> banners, @LayoutRes int layoutRes, String source) {
        this.items = banners;
        this.layoutRes = layoutRes;
        this.source = source;
        // The list is kept, not copied; after changing it, call refresh to update count and pages.
        count = banners.size();
        selectedX = 0;
        adapter = new BannerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        invalidate();
    }

    public void refresh() {
        count = items.size();
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, notifying recreates every page, so
            // changed banners show.
            adapter.notifyDataSetChanged();
        }
        invalidate();
    }

    /**
     * Turns the carousel on or off.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Reattaching restarts the carousel that onDetachedFromWindow cancelled.
            viewPager.removeCallbacks(autoScrollTask);
            viewPager.postDelayed(autoScrollTask, CAROUSEL_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeCallbacks(autoScrollTask);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred, 4 radii apart, at four fifths of the height.
        float startX = getWidth() / 2f - (count - 1) * 2 * dotRadius;
        float dotY = getHeight() * 4f / 5;
        // Example: 3 dots in width 400 give startX = 200 - 2*2*10 = 160 and centres 160, 200, 240.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + dotRadius * 4 * i, dotY, dotRadius, dotPaint);
        }
        if (count > 0) {
            canvas.drawCircle(startX + selectedX, dotY, dotRadius, selectedPaint);
        }
    }

    private class BannerAdapter extends FragmentStatePagerAdapter {

        BannerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * One banner gives a single page with no looping, and zero banners give an empty pager.
         */
        @Override
        public int getCount() {
            // 多于一张时返回很大的数目，实现循环轮播
            return count > 1 ? 100000 : count;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Repeats the banners: e.g. with count 3, page 4 maps to banner 1. This is reached
            // only when count > 0, since getCount is 0 otherwise.
            return BannerItemFragment.newInstance(items.get(position % count), layoutRes, source);
        }
    }
}
