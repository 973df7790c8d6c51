/*
 * Decorates another RecyclerView adapter with one extra footer row after its items, whose look
 * follows loadState. Item counts, view types, holder creation and binding all go to the wrapped
 * adapter, except at position adapter.getItemCount(), which is the footer. Callers change the
 * state with setLoadState and then call notifyDataSetChanged on this wrapper, because the footer
 * only changes when it is bound again. The nested OnLoadMoreListener is added to the RecyclerView
 * on its own and tells the caller when to fetch the next page. In a grid, onAttachedToRecyclerView
 * makes the footer span the whole row.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;

/**
 * Wraps a list adapter and adds a footer row that shows the load state: 1 loading, 2 loaded (pull
 * up for more), 3 nothing more; any other state hides the footer.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type reserved for the footer; every type the wrapped adapter returns must differ from
     * it, or its rows would be built and bound as footers.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    private RecyclerView.Adapter adapter;
    /**
     * Starts at 2, so a new list shows the pull-up hint until the caller sets another state.
     */
    private int loadState = 2;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Takes effect at the next notifyDataSetChanged.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just past the wrapped items: with 10 items, positions 0 to 9 go to the
        // wrapped adapter and position 10 is the footer, and with an empty list the footer is
        // position 0.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            // States outside 1..3, such as 0, hide the whole footer row, and the text chosen below
            // is then never seen.
            footer.itemView.setVisibility(loadState >= 1 && loadState <= 3 ? View.VISIBLE : View.GONE);
            footer.progressView.setVisibility(loadState == 1 ? View.VISIBLE : View.GONE);
            // Any visible state other than 1 or 2, that is 3, shows the no-more text.
            footer.textView.setText(loadState == 1 ? "正在加载..." : loadState == 2 ? "上拉加载更多" : "没有更多了");
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, for the footer.
        return adapter.getItemCount() + 1;
    }

    /**
     * In a grid the footer takes a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read only at attach time, so the layout manager must be set on the RecyclerView before
        // this adapter is.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes every span, for example 3 in a three-column grid, and every
                    // other cell takes 1; this replaces any span lookup set on the manager before.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private View progressView;
        private TextView textView;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.pb_loading);
            textView = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Calls onLoadMore when an upward scroll comes to rest with the last item fully shown.
     */
    public static abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

        /**
         * Direction of the latest scroll step; dy > 0 means the content moved up to reveal later
         * items.
         */
        private boolean slidingUp;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            slidingUp = dy > 0;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Fires only once scrolling stops, so a fling triggers one load and not one per frame.
            // When this wrapper is the adapter, the last position is the footer, so loading starts
            // when the footer is fully shown.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && slidingUp && manager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }

        public abstract void onLoadMore();
    }
}
