/*
 * Builds its header and footer in code. The header's visible part is headerContent's layout
 * height, set by setVisibleHeaderHeight, and the footer's pull is extra bottom padding on
 * footerView, set by setFooterPull. onTouchEvent feeds finger movement into both and, on release,
 * compares them with headerHeight and loadMoreDistance. Both setters update the hint text unless a
 * refresh or load is running, and those flags stay set until stopRefresh or stopLoadMore.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * The header is always list position 0 (so callers subtract 1 from click positions) and the
 * footer is the last one. Pulling the header down past its height and releasing calls onRefresh;
 * pulling up at the end, or tapping the footer, calls onLoadMore. stopRefresh/stopLoadMore end
 * the states.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this; e.g. a 108 px drag opens 60 px of header.
     */
    private static final float PULL_RATIO = 1.8f;

    private XListViewListener listener;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private TextView footerView;
    /**
     * 60dp; pulling the header taller than this starts a refresh on release, and the header is
     * held at this height while refreshing.
     */
    private int headerHeight;
    /**
     * 50dp of extra footer padding is needed before a release starts a load.
     */
    private int loadMoreDistance;
    /**
     * 12dp, used for the footer text's padding and the header content's bottom padding.
     */
    private int footerPadding;
    private int footerPull;
    private float lastY = -1;
    private boolean refreshEnabled = true;
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        loadMoreDistance = (int) (50 * density);
        footerPadding = (int) (12 * density);

        // The content's height is the visible part of the header; its texts sit at the bottom.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerHint.setTextColor(0xFF999999);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextColor(0xFF999999);
        headerTime.setTextSize(12);
        headerTime.setVisibility(View.GONE);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        headerContent.setPadding(0, 0, 0, footerPadding);
        // Height 0 hides the header until it is pulled; from then on its height equals the amount
        // pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(0xFF999999);
        footerView.setText("查看更多");
        footerView.setPadding(0, footerPadding, 0, footerPadding);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping goes through the same guard as pulling, so it does nothing while
                // disabled or already loading.
                startLoadMore();
            }
        });
        footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            refreshing = false;
            setVisibleHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        // Switching either way clears loading and resets the footer label.
        loading = false;
        footerView.setText("查看更多");
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("上次更新：" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        // With no refresh running this does nothing, so a pull in progress is left alone.
        if (refreshing) {
            refreshing = false;
            setVisibleHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setText("查看更多");
        }
    }

    private int getVisibleHeaderHeight() {
        // Reads the stored layout height, not a measured size, so it reflects the last value set
        // at once.
        return headerContent.getLayoutParams().height;
    }

    private void setVisibleHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        if (!refreshing) {
            // While refreshing, the text set by startRefresh stays.
            headerHint.setText(height > headerHeight ? "松开刷新数据" : "下拉刷新");
        }
        headerContent.getLayoutParams().height = height;
        headerContent.requestLayout();
    }

    private void setFooterPull(int pull) {
        footerPull = Math.max(pull, 0);
        if (!loading) {
            footerView.setText(footerPull > loadMoreDistance ? "松开载入更多" : "查看更多");
        }
        // The pull goes below the text as added bottom padding, so the footer grows downward.
        footerView.setPadding(0, footerPadding, 0, footerPadding + footerPull);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!loadEnabled || loading) {
            return;
        }
        loading = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Applies only while the header row is visible; once the header is open it follows
                // the finger both ways.
                if (refreshEnabled && getFirstVisiblePosition() == 0
                        && (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
                    setVisibleHeaderHeight((int) (getVisibleHeaderHeight() + deltaY / PULL_RATIO));
                    // Keeps the list pinned at the header, so the growing header pushes content
                    // down.
                    setSelection(0);
                } else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // Unlike the header, the footer takes no pull while loading; subtracting a
                    // negative upward delta grows footerPull.
                    setFooterPull((int) (footerPull - deltaY / PULL_RATIO));
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                lastY = -1;
                if (getVisibleHeaderHeight() > 0) {
                    // A header released while already refreshing just snaps back to headerHeight;
                    // e.g. released at 80dp it starts a refresh and settles at 60dp.
                    if (refreshEnabled && !refreshing && getVisibleHeaderHeight() > headerHeight) {
                        startRefresh();
                    }
                    // A running refresh keeps the header open until stopRefresh.
                    setVisibleHeaderHeight(refreshing ? headerHeight : 0);
                }
                if (footerPull > 0) {
                    if (footerPull > loadMoreDistance) {
                        startLoadMore();
                    }
                    // The footer padding always returns to normal; only its text shows the loading
                    // state.
                    setFooterPull(0);
                }
                break;
        }
        // The list still handles the event, so it keeps scrolling while the header or footer is
        // pulled.
        return super.onTouchEvent(ev);
    }
}
