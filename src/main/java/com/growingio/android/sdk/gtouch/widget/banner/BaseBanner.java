/*
 * A RelativeLayout holding a ViewPager and, pinned to the bottom, a LinearLayout of indicator
 * points. The XML attributes set auto play, interval, placeholder, point drawable, indicator
 * gravity and scale type once, at construction. setData installs the page views, rebuilds the
 * points and marks page 0 as shown. After that, onItemShowed runs for each selected page, updating
 * the points and asking the adapter to bind clicks. Auto play is a self-reposting Runnable:
 * setData and attaching start it, and detaching removes it.
 */
package com.growingio.android.sdk.gtouch.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged banner: one page per item view, a row of indicator points and auto play. The adapter fills
 * each page when it is created and binds its clicks once the page has been shown (the view then
 * carries the tag gtouch_banner_showed).
 */
public class BaseBanner extends RelativeLayout {
    private static final String TAG = "BaseBanner";
    private static final int SCROLL_DURATION = 800;
    private static final int DEFAULT_AUTO_PLAY_INTERVAL = 3000;

    /**
     * fillBannerItem runs each time the pager creates a page, so it can run again for the same
     * index. bindItemDataToClickView runs each time a page is selected.
     */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BaseBanner banner, V itemView, @Nullable M model, int index);

        void bindItemDataToClickView(V itemView, int index);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final boolean mAutoPlayAble;
    private final int mAutoPlayInterval;
    private final int mPlaceholderDrawableResId;
    private final int mPointDrawableResId;
    private ImageView.ScaleType mScaleType;
    private Adapter mAdapter;
    /**
     * Starts empty so getCount and restartAutoPlay work before setData.
     */
    private List<View> mViews = new ArrayList<>();
    /**
     * Null when the pages were given as views only; fillBannerItem then gets a null model.
     */
    private List<?> mModels;

    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page: with 3 pages, page 2 moves to 0. The size is at least 2
            // here, because restartAutoPlay posts the task only then.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size(), true);
            // Reposts itself; only removeCallbacks, in restartAutoPlay or on detach, stops it.
            postDelayed(this, mAutoPlayInterval);
        }
    };

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GTouchBaseBanner);
        mAutoPlayAble = typedArray.getBoolean(R.styleable.GTouchBaseBanner_gtouchAutoPlayAble, true);
        mAutoPlayInterval = typedArray.getInteger(R.styleable.GTouchBaseBanner_gtouchAutoPlayInterval,
                DEFAULT_AUTO_PLAY_INTERVAL);
        mPlaceholderDrawableResId = typedArray.getResourceId(R.styleable.GTouchBaseBanner_gtouchPlaceholderDrawable, -1);
        mPointDrawableResId = typedArray.getResourceId(R.styleable.GTouchBaseBanner_gtouchPointDrawable,
                R.drawable.gtouch_banner_selector_point_solid);
        int indicatorGravity = typedArray.getInt(R.styleable.GTouchBaseBanner_gtouchIndicatorGravity, Gravity.CENTER);
        // android:scaleType's enum values follow ImageView.ScaleType's order.
        int scaleType = typedArray.getInt(R.styleable.GTouchBaseBanner_android_scaleType, -1);
        // -1 means the attribute is absent; item views then keep the scale type from their layout.
        if (scaleType >= 0) {
            mScaleType = ImageView.ScaleType.values()[scaleType];
        }
        typedArray.recycle();

        mViewPager = new ViewPager(context);
        // Done before any scrolling; if reflection fails, the pager keeps its own scroller.
        useFixedScrollDuration(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Setting the current item, by swipe or by auto play, lands here. The initial page
                // after setAdapter does not, so setData calls onItemShowed itself.
                onItemShowed(position);
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setId(R.id.gtouch_banner_indicator_id);
        mIndicator.setGravity(indicatorGravity);
        // 8 dp converted to pixels: at density 3 this is 24 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(padding, padding, padding, padding);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mIndicator, indicatorParams);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    /**
     * From gtouchPlaceholderDrawable; -1 when not set.
     */
    public int getPlaceholderDrawableResId() {
        return mPlaceholderDrawableResId;
    }

    /**
     * Pages of the given views, filled without a model.
     */
    public void setData(List<View> views) {
        setData(null, views);
    }

    /**
     * One page per model; with views null each page is a new gtouch_banner_item_image view.
     */
    public void setData(@Nullable List<?> models, @Nullable List<View> views) {
        if (views == null) {
            views = new ArrayList<>();
            // models must be non-null when views is null; each model gets one new image view.
            for (int i = 0; i < models.size(); i++) {
                ImageView itemView = (ImageView) View.inflate(getContext(), R.layout.gtouch_banner_item_image, null);
                if (mScaleType != null) {
                    itemView.setScaleType(mScaleType);
                }
                views.add(itemView);
            }
        }
        mModels = models;
        mViews = views;
        // A new adapter each time makes the pager drop its old pages and rebuild them from the new
        // lists.
        mViewPager.setAdapter(new BannerPagerAdapter());
        mIndicator.removeAllViews();
        // A single page gets no points.
        if (mViews.size() > 1) {
            int margin = (int) (3 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mViews.size(); i++) {
                ImageView point = new ImageView(getContext());
                point.setImageResource(mPointDrawableResId);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                mIndicator.addView(point, params);
            }
        }
        if (!mViews.isEmpty()) {
            onItemShowed(0);
        }
        // Restarts the timer, so the first automatic move comes a full interval after the new
        // data.
        restartAutoPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto play was removed on detach, so reattaching resumes it.
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mAutoPlayTask);
    }

    @SuppressWarnings("unchecked")
    private void onItemShowed(int position) {
        // The point selectors draw their enabled state as the current one.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            mIndicator.getChildAt(i).setEnabled(i == position);
        }
        View itemView = mViews.get(position);
        // The tag is only set here and is never cleared in this class.
        itemView.setTag(R.id.gtouch_banner_showed, true);
        if (mAdapter != null) {
            mAdapter.bindItemDataToClickView(itemView, position);
        }
    }

    private void restartAutoPlay() {
        // Removing first keeps a single pending task, so repeated calls do not make auto play
        // faster.
        removeCallbacks(mAutoPlayTask);
        if (mAutoPlayAble && mViews.size() > 1) {
            postDelayed(mAutoPlayTask, mAutoPlayInterval);
        }
    }

    private static void useFixedScrollDuration(ViewPager viewPager) {
        try {
            // mScroller is a private field of the support ViewPager, so this depends on that
            // field's name; any failure is logged and ignored.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new BannerScroller(viewPager.getContext(), SCROLL_DURATION));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mViews.get(position);
            // A View can have only one parent; addView throws if the page is still attached from
            // an earlier instantiation.
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            container.addView(itemView);
            if (mAdapter != null) {
                mAdapter.fillBannerItem(BaseBanner.this, itemView, mModels == null ? null : mModels.get(position),
                        position);
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in mViews and is added again if the pager needs that page later.
            container.removeView((View) object);
        }
    }
}
