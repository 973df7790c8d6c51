/*
 * Tracks two pull distances, pullDown and pullUp, which setPull adds as padding on top of the base
 * padding. onTouchEvent grows them during a drag. On release each one either settles at hintHeight
 * and starts a refresh or load, or snaps back to 0. stopRefresh and stopLoadMore close the space
 * again, and dispatchDraw paints the hint text into it after drawing the grid.
 */
package com.prisavan.view.xlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 下拉刷新、上拉加载更多的网格，用法同 XListView。
 * A grid has no header or footer rows, so the pulled distance opens as extra top or bottom padding
 * and the hint is drawn there. Releasing past the threshold calls onRefresh or onLoadMore.
 */
public class XGridView extends GridView {

    public interface OnGridLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so the space opens slower than the finger; e.g. a 90 px
     * drag opens 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private OnGridLoadListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hintHeight;
    /**
     * The layout's padding, captured in init; setPull always adds the pulls to these values, not
     * to the current padding.
     */
    private int basePaddingTop;
    private int basePaddingBottom;
    private int pullDown;
    private int pullUp;
    /**
     * -1 means no drag in progress, so the next move starts from its own position.
     */
    private float lastY = -1;
    private String refreshTime;
    private boolean refreshEnabled = true;
    /**
     * Load-more starts off and refresh starts on.
     */
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;

    public XGridView(Context context) {
        super(context);
        init(context);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        hintHeight = (int) (50 * density);
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setXListViewListener(OnGridLoadListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) {
            refreshing = false;
            // Closes the top space and keeps any bottom pull.
            setPull(0, pullUp);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (!enable) {
            loading = false;
            setPull(pullDown, 0);
        }
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setPull(0, pullUp);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setPull(pullDown, 0);
        }
    }

    private void setPull(int down, int up) {
        // Negatives are clamped to 0, so dragging back past the start just closes the space.
        pullDown = Math.max(down, 0);
        pullUp = Math.max(up, 0);
        setPadding(getPaddingLeft(), basePaddingTop + pullDown, getPaddingRight(), basePaddingBottom + pullUp);
        invalidate();
    }

    private boolean atTop() {
        // At the top when row 0 is visible and its top is not above the padded edge; an empty grid
        // counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // At the bottom when the last item is visible and ends within the bottom padding edge.
        return getLastVisiblePosition() == getCount() - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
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
                // Once a pull has started, it follows the finger both ways even if the grid is no
                // longer at the top. Refresh is checked first, so a top pull wins.
                if (refreshEnabled && !refreshing && (pullDown > 0 || (deltaY > 0 && atTop()))) {
                    setPull((int) (pullDown + deltaY / PULL_RATIO), pullUp);
                } else if (loadEnabled && !loading && (pullUp > 0 || (deltaY < 0 && atBottom()))) {
                    // Subtracting the delta makes an upward drag (negative delta) grow pullUp;
                    // e.g. -36 px adds 20.
                    setPull(pullDown, (int) (pullUp - deltaY / PULL_RATIO));
                }
                break;
            default:
                // Every action other than down and move, such as up or cancel, ends the drag.
                lastY = -1;
                if (!refreshing && pullDown > 0) {
                    // Past hintHeight (50dp) the space stays at exactly hintHeight while
                    // refreshing; shorter pulls snap back.
                    if (pullDown > hintHeight) {
                        refreshing = true;
                        setPull(hintHeight, pullUp);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setPull(0, pullUp);
                    }
                }
                if (!loading && pullUp > 0) {
                    if (pullUp > hintHeight) {
                        loading = true;
                        setPull(pullDown, hintHeight);
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    } else {
                        setPull(pullDown, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = getWidth() / 2f;
        if (pullDown > 0) {
            String hint = refreshing ? "正在刷新..." : (pullDown > hintHeight ? "松开刷新数据" : "下拉刷新");
            // The text baseline sits halfway down the opened top space.
            float y = basePaddingTop + pullDown / 2f;
            canvas.drawText(hint, x, y, textPaint);
            if (refreshTime != null) {
                canvas.drawText("上次更新：" + refreshTime, x, y + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        if (pullUp > 0) {
            String hint = loading ? "正在加载..." : (pullUp > hintHeight ? "松开载入更多" : "查看更多");
            canvas.drawText(hint, x, getHeight() - basePaddingBottom - pullUp / 2f, textPaint);
        }
    }
}
