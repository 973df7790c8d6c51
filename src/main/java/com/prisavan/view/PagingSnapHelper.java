/*
 * Snap helper that moves a RecyclerView a whole page at a time, where a page is rows × columns
 * items. On a fling, findTargetSnapPosition() picks the first position of the next or the current
 * page. The smooth scroller from createSnapScroller() then brings that item's start edge to the
 * list's start through calculateDistanceToFinalSnap(). When scrolling stops without a fling,
 * findSnapView() picks the child whose start is nearest the start edge, and orientation helpers
 * are cached per layout manager.
 */
package com.prisavan.view;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 按页吸附的 SnapHelper
 */
public class PagingSnapHelper extends LinearSnapHelper {
    @Nullable
    private OrientationHelper verticalHelper;

    @Nullable
    private OrientationHelper horizontalHelper;

    private int rows = 2;

    private int columns = 2;

    /**
     * Kept from attachToRecyclerView() so the snap scroller can get a Context and the current
     * layout manager.
     */
    private RecyclerView recyclerView;

    public PagingSnapHelper(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Each axis gets the target's offset from the start edge, or 0 when the layout manager
        // can't scroll on that axis; a positive value scrolls forward.
        int[] ret = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            ret[0] = distanceFromStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            ret[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            ret[1] = distanceFromStart(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            ret[1] = 0;
        }

        return ret;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical is checked first, so a manager that scrolls both ways snaps on the vertical
        // axis only.
        if (layoutManager.canScrollVertically()) {
            return findClosestToStart(layoutManager, getVerticalHelper(layoutManager));
        }

        if (layoutManager.canScrollHorizontally()) {
            return findClosestToStart(layoutManager, getHorizontalHelper(layoutManager));
        }

        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentView = null;
        if (layoutManager.canScrollVertically()) {
            currentView = findFirstVisibleView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            currentView = findFirstVisibleView(layoutManager, getHorizontalHelper(layoutManager));
        }
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // Example with 2 rows and 2 columns, a page size of 4: a first visible item at position 5
        // is on page 1, so a forward fling targets 8 and a backward fling targets 4.
        int currentPage = currentPosition / (rows * columns);

        boolean forwardDirection;
        if (layoutManager.canScrollHorizontally()) {
            // The velocity sign on the scrolling axis gives the direction, and a velocity of 0
            // counts as backward, returning to the current page's start.
            forwardDirection = velocityX > 0;
        } else {
            forwardDirection = velocityY > 0;
        }

        boolean reverseLayout = false;
        // A negative scroll vector toward the last item means the layout is reversed, so forward
        // flings go to the previous page; with the same numbers the target becomes 0.
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(itemCount - 1);
            if (vectorForEnd != null) {
                reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
            }
        }
        if (reverseLayout) {
            return forwardDirection ? (currentPage - 1) * (rows * columns) : currentPage * (rows * columns);
        } else {
            return forwardDirection ? (currentPage + 1) * (rows * columns) : currentPage * (rows * columns);
        }
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Without a scroll vector provider no scroller is made, and the base helper then does no
        // fling snap.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }

        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                final int dx = snapDistances[0];
                final int dy = snapDistances[1];
                // The duration comes from the larger of the two axis distances, and a time of 0
                // leaves the action unchanged.
                final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives 100 ms per inch of travel, converted to a per-pixel figure using the
                // screen density.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps every scroll segment at 100 ms, so long page jumps still finish quickly.
                return Math.min(100, super.calculateTimeForScrolling(dx));
            }
        };
    }

    private int distanceFromStart(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView,
                                  OrientationHelper helper) {
        // With clipToPadding set, the start edge lies inside the padding, so the target aligns
        // with the padded edge rather than the view edge.
        return helper.getDecoratedStart(targetView) - (layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0);
    }

    @Nullable
    private View findClosestToStart(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestView = null;
        int start = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View currentView = layoutManager.getChildAt(i);
            // Using the absolute distance lets a child slightly scrolled past the start edge still
            // be chosen.
            int currentDistance = Math.abs(helper.getDecoratedStart(currentView) - start);
            if (currentDistance < min) {
                min = currentDistance;
                closestView = currentView;
            }
        }

        return closestView;
    }

    @Nullable
    private View findFirstVisibleView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestView = null;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            View currentView = layoutManager.getChildAt(i);
            // Takes the smallest decorated start, which may belong to a partly hidden child above
            // or to the left of the edge.
            int currentStart = helper.getDecoratedStart(currentView);
            if (currentStart < min) {
                min = currentStart;
                closestView = currentView;
            }
        }

        return closestView;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // The helper is rebuilt when the layout manager changes, since each helper is bound to one
        // manager.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
