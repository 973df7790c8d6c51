/*
 * Draws a row of page-indicator dots for a ViewPager that shows ad items as fragments, and drives
 * an automatic carousel over those pages. Call bind first to attach the pager and fragment manager
 * and start the carousel. Then call a setData overload, which builds a fresh adapter over the item
 * list. The adapter reports a very large page count so swiping loops; scroll callbacks reduce the
 * page index modulo count to move the highlighted dot. A fragment's close callback removes its
 * item from this view's list and from the app's shared ad list at the same index.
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

import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.ADMData;
import com.prisavan.fragments.AMFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.module.ModuleHomeFragment1;
import listener.ItemRemoveListener;

import java.util.ArrayList;

public class ViewPagerIndicatorADM extends View {
    private float dotRadius = 10;
    private float dotY;
    private float startX;
    private float selectedX;
    private int count = 0;
    public boolean visible = false;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint;
    private ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * Delay between automatic page advances, in milliseconds.
     */
    private int carouselTime = 5 * 1000;
    private AdmFragmentAdapter adapter;
    private int layoutRes;
    private HomeFragment homeFragment;
    private ModuleHomeFragment1 moduleFragment;
    public FragmentManager fragmentManager;
    public boolean touching;

    /**
     * Runs when an item fragment asks to close. The same index is removed from this view's list
     * and from the app-wide ad list, so both must stay in the same order. Auto-scroll is stopped
     * here and only restarts through bind.
     */
    private ItemRemoveListener removeListener = new ItemRemoveListener() {
        @Override
        public void onItemRemoved(int index) {
            items.remove(index);
            refresh();
            App.getInstance().adData.getList().remove(index);
            viewPager.removeCallbacks(autoScrollTask);
            // Each setData overload sets its own fragment; the one that is set shows the list.
            if (homeFragment != null) homeFragment.showAdm(items);
            else if (moduleFragment != null) moduleFragment.showAdBanners(items);
        }
    };
    private ArrayList<ADMData.ListBean> items;

    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(context.getResources().getColor(R.color.ge2e2e2));
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(context.getResources().getColor(R.color.theme_bar_title));
    }


    /**
     * Dots are spaced 4 radii apart. With width 300, count 3 and radius 10, startX is 150 -
     * 2*1.5*10 = 120, giving dots at 120, 160 and 200. dotY uses integer division, so a height of
     * 48 gives 48/5*4 = 36.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 根据圆点数目计算起始横坐标，使指示器居中
        startX = (int) (getWidth() / 2 - (count - 1) * 1.5 * dotRadius);
        dotY = getHeight() / 5 * 4;
        for (int i = 0; i < count; i++) { // 绘制BackGrouns
            canvas.drawCircle(startX + dotRadius * 4 * i, dotY, dotRadius, dotPaint);
        }
        canvas.drawCircle(startX + selectedX, dotY, dotRadius, selectedPaint); // 绘制SelectImg
    }

    /**
     * selectedX is the highlight's offset from startX: 4 radii per page plus the swipe fraction.
     * With position 1 and offset 0.5, it is 1.5*40 = 60. On the last item the offset is ignored,
     * so the highlight stays on the last dot instead of sliding past it toward the wrapped first
     * page.
     */
    private void updateIndicator(int position, float positionOffset) {
        if (count > 0) {
            // 最后一个图片显示
            if (position == count - 1) {
                selectedX = (int) (position * dotRadius * 4);
            } else {
                selectedX = (int) ((position + positionOffset) * dotRadius * 4);
            }
            invalidate();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Maps the adapter's looping page index back to an item index. This listener is only
            // added when there is more than one item, so count is above zero at that point.
            int newPosition = position % count;
            updateIndicator(newPosition, positionOffset); // 根据滑动更新Indicator位置
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Reposts itself every carouselTime whether or not it advanced. The page only moves when the
     * user is not touching the pager and visible has been set true.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!touching && visible) {
                try {
                    currentPosition = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPosition + 1, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewPager.postDelayed(this, carouselTime);
        }
    };

    public void refresh() {
        count = items.size();
        adapter.notifyDataSetChanged();

    }

    /**
     * Values under 2000 ms are ignored. A new value applies from the next repost of the carousel
     * task.
     */
    public void setCarouselTime(int time) {
        if (time != carouselTime && time >= 2000)
            carouselTime = time;
    }

    /**
     * Requires bind to have run first, because initPager uses both the pager and the fragment
     * manager.
     */
    public void setData(ArrayList<ADMData.ListBean> items, @LayoutRes int layoutRes,HomeFragment fragment) {
        this.layoutRes = layoutRes;
        this.homeFragment = fragment;
        currentPosition = 0;
        if (viewPager != null)
            viewPager.setCurrentItem(currentPosition, true);
        this.items = items;
        count = items.size();
        initPager();
    }
    public void setData(ArrayList<ADMData.ListBean> items, @LayoutRes int layoutRes,ModuleHomeFragment1 fragment) {
        this.layoutRes = layoutRes;
        this.moduleFragment = fragment;
        currentPosition = 0;
        if (viewPager != null)
            viewPager.setCurrentItem(currentPosition, true);
        this.items = items;
        count = items.size();
        initPager();
    }

    /**
     * Starts the carousel right away. The touch listener returns false so the pager still handles
     * the gesture itself. touching only pauses auto-advance between DOWN/MOVE and UP.
     */
    public void bind(FragmentManager fragmentManager, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
        viewPager.postDelayed(autoScrollTask, carouselTime);
        this.viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Each call replaces the adapter. Paging and the indicator listener are only set up when there
     * is more than one item.
     */
    private void initPager() {
        adapter = new AdmFragmentAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        if (items.size() > 1) {
            viewPager.setCurrentItem(currentPosition, true);
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    private class AdmFragmentAdapter extends FragmentStatePagerAdapter {

        private AdmFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * With two or more items, the large count lets the pager scroll on as if the list loops.
         */
        @Override
        public int getCount() {
            // 多于一项时返回很大的数目，实现循环轮播
            return items.size() > 1 ? 100000 : (items.size() == 1 ? 1 : 0);
        }

        /**
         * The fragment gets the wrapped index i, which the close callback later uses to remove the
         * item. Any failure while building the fragment makes this return null.
         */
        @Override
        public Fragment getItem(int position) {
            int i = position % count;
            if (items != null) {
                try {
                    AMFragment f = AMFragment.newInstance(items.get(i), layoutRes, i);
                    f.setCloseListener(removeListener);
                    return f;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

}
