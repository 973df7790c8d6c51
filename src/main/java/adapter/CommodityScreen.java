/*
 * Groups the callbacks of the goods filter panel, which here is only the item-tap callback.
 */
package adapter;

import android.widget.TextView;

/**
 * 商品筛选面板的回调。
 */
public interface CommodityScreen {

    /**
     * A tap on a course in the panel: its text view and its position in the panel's list.
     */
    interface ItemClickCallback {
        void onItemClick(TextView view, int position);
    }
}
