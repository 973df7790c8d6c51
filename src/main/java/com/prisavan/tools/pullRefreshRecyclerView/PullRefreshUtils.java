/*
 * Sets both pull directions of a PullRefreshView in one call.
 */
package com.prisavan.tools.pullRefreshRecyclerView;

/**
 * PullRefreshView 的设置工具
 */
public class PullRefreshUtils {

    public static void setPullEnabled(PullRefreshView view, boolean refreshEnabled, boolean loadMoreEnabled) {
        view.setRefreshEnabled(refreshEnabled);
        view.setLoadMoreEnabled(loadMoreEnabled);
    }
}
