/*
 * Shows a horizontal row of tabs inside a scroll view, each tab a text over an indicator line.
 * setTabs or setupWithViewPager builds the tabs. Selection then goes through select(), triggered
 * by tab clicks or by the pager's page changes. updateTabs restyles every tab from shared
 * settings: selected text colour, text backgrounds, line size and background, and fixed or wrapped
 * widths. Every style setter calls updateTabs, so a setting applies to existing tabs at once and
 * to tabs built later.
 */
package com.prisavan.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签栏：每个标签是文字加底部指示线，只有选中的标签显示指示线和选中文字颜色。
 * Scrollable tabs wrap their text; fixed tabs share the given width equally.
 */
public class ModifyTabLayout extends HorizontalScrollView {

    public interface TabItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * The scroll view's only child, holding one vertical tab layout per title, in order.
     */
    private final LinearLayout tabContainer;
    /**
     * Parallel lists: index i of each list holds tab i's text and line, matching child i of the
     * container.
     */
    private final List<TextView> tabTexts = new ArrayList<>();
    private final List<View> tabLines = new ArrayList<>();
    private int bottomLineWidth;
    private int bottomLineHeight;
    private int bottomLineBgResId;
    private int textColorSelectId;
    private int textBgSelectResId;
    private int textBgUnSelectResId;
    private boolean scrollable = true;
    private int layoutWidth;
    /**
     * −1 means no tab is selected, so no line shows and every text uses the default colour.
     */
    private int selectedPosition = -1;
    private TabItemSelectListener listener;
    private ViewPager viewPager;
    /**
     * Keeps the tabs in step with swipes on the attached pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public ModifyTabLayout(Context context) {
        this(context, null);
    }

    public ModifyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the container to at least the view's width when the tabs are
        // narrower than the view.
        setFillViewport(true);
        float density = context.getResources().getDisplayMetrics().density;
        // The default indicator is 20 dp by 3 dp; the setters take pixel values.
        bottomLineWidth = (int) (20 * density);
        bottomLineHeight = (int) (3 * density);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBottomLineWidth(int width) {
        bottomLineWidth = width;
        updateTabs();
    }

    public void setBottomLineHeight(int height) {
        bottomLineHeight = height;
        updateTabs();
    }

    /**
     * A colour or drawable resource for the indicator line.
     */
    public void setBottomLineHeightBgResId(int resId) {
        bottomLineBgResId = resId;
        updateTabs();
    }

    public void setmTextColorSelectId(int colorResId) {
        textColorSelectId = colorResId;
        updateTabs();
    }

    public void setmTextBgSelectResId(int resId) {
        textBgSelectResId = resId;
        updateTabs();
    }

    public void setmTextBgUnSelectResId(int resId) {
        textBgUnSelectResId = resId;
        updateTabs();
    }

    /**
     * @param width the width fixed tabs share
     */
    public void setScrollable(boolean scrollable, int width) {
        this.scrollable = scrollable;
        this.layoutWidth = width;
        updateTabs();
    }

    public void setFixedMode(boolean fixed, int width) {
        // Fixed mode is simply the opposite of scrollable.
        setScrollable(!fixed, width);
    }

    public void setOnTabLayoutItemSelectListener(TabItemSelectListener listener) {
        this.listener = listener;
    }

    public TextView getTabTextView(int position) {
        // Positions follow the order of the titles; an index outside the tab count throws from the
        // list.
        return tabTexts.get(position);
    }

    /**
     * Rebuilds the tabs and selects one without calling the listener.
     */
    public void setTabs(List<CharSequence> titles, int selected) {
        // Every old tab, text and line is discarded before the new ones are made.
        tabContainer.removeAllViews();
        tabTexts.clear();
        tabLines.clear();
        Context context = getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            TextView text = new TextView(context);
            text.setText(titles.get(i));
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            tab.addView(text);
            View line = new View(context);
            tab.addView(line);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a pager attached, changing its page fires onPageSelected, which calls
                    // select first. The select call after it then sees the same position and
                    // returns, so the listener runs only once.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                    select(position);
                }
            });
            tabContainer.addView(tab);
            tabTexts.add(text);
            tabLines.add(line);
        }
        // Set directly instead of through select, which is why the listener is not called here.
        selectedPosition = selected;
        updateTabs();
    }

    public void setupWithViewPager(ViewPager pager) {
        // Detaches from any earlier pager so its page changes no longer move these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        List<CharSequence> titles = new ArrayList<>();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the tab row ends up empty. A null page title shows as an empty tab.
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                titles.add(adapter.getPageTitle(i));
            }
        }
        setTabs(titles, pager.getCurrentItem());
        // Added only after the tabs exist, so every page change finds a tab to select.
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Selects a tab; the listener is called only when the selection changes.
     */
    private void select(int position) {
        // Selecting the current tab again does nothing: no restyle, no scroll, no listener call.
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        updateTabs();
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls until the tab's centre meets the view's centre. A tab at left 300 and 100
            // wide, in a view 400 wide, gives 300 − (400 − 100) / 2 = 150, which puts the tab's
            // centre, 350, in the middle of the visible range 150 to 550.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        if (listener != null) {
            listener.onItemSelect(position);
        }
    }

    private void updateTabs() {
        int count = tabTexts.size();
        for (int i = 0; i < count; i++) {
            boolean selected = i == selectedPosition;
            View tab = tabContainer.getChildAt(i);
            // In fixed mode with a positive width, each tab gets an even share: 600 px over 3 tabs
            // gives 200 each, and integer division drops any remainder. Otherwise each tab wraps
            // its text.
            int width = !scrollable && layoutWidth > 0 ? layoutWidth / count : LayoutParams.WRAP_CONTENT;
            tab.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));

            TextView text = tabTexts.get(i);
            // Without a selected colour resource, every tab, selected or not, uses the dark grey
            // default.
            text.setTextColor(selected && textColorSelectId != 0
                    ? getResources().getColor(textColorSelectId) : 0xFF333333);
            // Picks the background for this tab's state. If that resource is 0 but a selected
            // background exists, the background is cleared, so a tab that loses the selection also
            // loses the selected look.
            int bg = selected ? textBgSelectResId : textBgUnSelectResId;
            if (bg != 0) {
                text.setBackgroundResource(bg);
            } else if (textBgSelectResId != 0) {
                text.setBackgroundResource(0);
            }

            View line = tabLines.get(i);
            line.setLayoutParams(new LinearLayout.LayoutParams(bottomLineWidth, bottomLineHeight));
            // With no resource set, the line has no background and so draws nothing.
            if (bottomLineBgResId != 0) {
                line.setBackgroundResource(bottomLineBgResId);
            }
            // INVISIBLE rather than GONE keeps the line's height in every tab, so all tabs stay
            // the same height and the texts do not shift as the selection moves.
            line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
