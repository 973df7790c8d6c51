/*
 * Wraps one scrollable content view between two zero-height hint views. Intercepts vertical drags
 * only when the content is already at its top or bottom, and grows the matching hint by half the
 * finger movement. On release, a hint taller than the threshold stays open, sets busy and calls
 * the listener. busy blocks new pulls until completeRefresh collapses both hints.
 */
package com.prisavan.tools.pullRefreshRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器，包住布局中的一个可滚动内容视图。
 * When the content can't scroll further, a drag opens a hint above or below it; releasing past
 * the threshold calls the listener. completeRefresh closes both.
 */
public class PullRefreshView extends LinearLayout {

    public interface PullDownRefreshListener {
        void onPullDownRefresh();
    }

    public interface PullUpRefreshListener {
        void onPullUpRefresh();
    }

    /**
     * The smallest drag, in pixels, that counts as a pull.
     */
    private final int touchSlop;
    /**
     * 50 dp in pixels, for example 100 px at density 2. A hint must be taller than this when
     * released to trigger a refresh.
     */
    private final int threshold;
    private TextView header;
    private TextView footer;
    private View content;
    private PullDownRefreshListener downListener;
    private PullUpRefreshListener upListener;
    /**
     * Refresh is on by default. Load-more stays off until setLoadMoreEnabled(true).
     */
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    /**
     * Set when a release triggers a listener and cleared only by completeRefresh. While it is set,
     * startPull refuses every new pull.
     */
    private boolean busy;
    /**
     * At most one of pullingDown and pullingUp is true, because startPull derives them from the
     * sign of the same dy.
     */
    private boolean pullingDown;
    private boolean pullingUp;
    /**
     * The finger's y at ACTION_DOWN. The slop test measures from this point.
     */
    private float startY;
    /**
     * The y of the last handled move. Each move grows the hint by the distance from here.
     */
    private float lastY;

    public PullRefreshView(Context context) {
        this(context, null);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Captured before the hints are inserted, so index 0 is the content declared in the
        // layout.
        content = getChildAt(0);
        header = createHint();
        footer = createHint();
        // The header goes above the content and the footer below it, in this vertical
        // LinearLayout.
        addView(header, 0);
        addView(footer);
    }

    private TextView createHint() {
        TextView hint = new TextView(getContext());
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(0xFF999999);
        // Zero height keeps the hint invisible until a drag sets its height.
        hint.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return hint;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnPullDownRefreshListener(PullDownRefreshListener listener) {
        downListener = listener;
    }

    public void setOnPullUpRefreshListener(PullUpRefreshListener listener) {
        upListener = listener;
    }

    public void completeRefresh() {
        busy = false;
        setHintHeight(header, 0);
        setHintHeight(footer, 0);
    }

    private void setHintHeight(TextView hint, int height) {
        // Negative heights become 0, so dragging back past the start point just closes the hint.
        hint.getLayoutParams().height = Math.max(height, 0);
        hint.requestLayout();
    }

    /**
     * Decides at a drag whether it pulls the header or the footer.
     */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - startY;
        // No pull starts while busy, before content exists, or within the touch slop.
        if (busy || content == null || Math.abs(dy) < touchSlop) {
            return false;
        }
        // canScrollVertically(-1) is false when the content is at its top. Only then may a
        // downward drag open the header.
        pullingDown = dy > 0 && refreshEnabled && !content.canScrollVertically(-1);
        pullingUp = dy < 0 && loadMoreEnabled && !content.canScrollVertically(1);
        // Growth starts from here rather than from the down point, so the slop distance is not
        // added to the hint.
        lastY = ev.getY();
        return pullingDown || pullingUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // Each gesture starts with no direction chosen.
                pullingDown = pullingUp = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once a pull has started, every later move is intercepted, and the content stops
                // receiving the drag.
                return pullingDown || pullingUp || startPull(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pullingDown = pullingUp = false;
                // Claiming DOWN keeps the following moves coming to this view when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp && !startPull(ev)) {
                    return true;
                }
                // The hint grows by half the finger movement, for example 40 px of drag gives 20
                // px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                TextView hint = pullingDown ? header : footer;
                // A footer pull has negative dy (finger moving up), so the sign is flipped to grow
                // it.
                int height = (int) (hint.getLayoutParams().height + (pullingDown ? dy : -dy));
                setHintHeight(hint, height);
                // The text switches to the release wording once the height passes the threshold.
                hint.setText(height > threshold ? (pullingDown ? "松开刷新" : "松开加载更多")
                        : (pullingDown ? "下拉刷新" : "上拉加载更多"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown || pullingUp) {
                    release(pullingDown);
                }
                // The direction is cleared after release, so the next gesture has to pass
                // startPull again.
                pullingDown = pullingUp = false;
                return true;
            default:
                return true;
        }
    }

    private void release(boolean down) {
        TextView hint = down ? header : footer;
        // A hint at or below the threshold just closes, and no listener is called.
        if (hint.getLayoutParams().height <= threshold) {
            setHintHeight(hint, 0);
            return;
        }
        busy = true;
        // The hint stays open at exactly the threshold height until completeRefresh closes it.
        setHintHeight(hint, threshold);
        hint.setText(down ? "正在刷新..." : "正在加载...");
        if (down && downListener != null) {
            downListener.onPullDownRefresh();
        } else if (!down && upListener != null) {
            upListener.onPullUpRefresh();
        }
    }
}
