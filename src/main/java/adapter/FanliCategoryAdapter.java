/*
 * Feeds a RecyclerView with course list entries. Entries flagged as titles use a header layout,
 * and the rest use a normal, clickable layout. getItemViewType maps the title flag to view type 1
 * or 0, onCreateViewHolder inflates the matching layout, and onBindViewHolder writes the entry's
 * title into the row's text view. Clicks on normal rows go to the callback set by setListener,
 * along with the row's layout position.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.FanliCategory;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class FanliCategoryAdapter  extends RecyclerView.Adapter {

    private List<FanliCategory.ExamListBean.CourseListBean> items;
    private CommodityScreen.ItemClickCallback listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createCategoryViewHolder(viewGroup, i);
    }

    @NonNull
    public CategoryViewHolder createCategoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // View type 1 is a title row; any other value gets the normal layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commodity_screen_right_title, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commodity_screen_right_normal, parent, false);
        }
        return new CategoryViewHolder(view, viewType);
    }

    public void bindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());

    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;

        public CategoryViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ItemText);
            // Only normal rows (type 0) register the click handler, so title rows ignore taps.
            if (type == 0) {
                titleView.setOnClickListener(this);
            }
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Clicks that come before setListener are dropped; the position is read at click time,
            // so it follows later moves of the row.
            if (listener != null) listener.onItemClick(titleView, getLayoutPosition());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the normal type instead of throwing.
        if (position < 0 || position >= items.size()) return 0;
        return items.get(position).getIsTitle() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A list that is not yet set counts as empty.
        return items != null ? items.size() : 0;
    }

    public void setItems(List<FanliCategory.ExamListBean.CourseListBean> list) {
        // The list is kept by reference, so later edits show only after another notify.
        items = list;
        notifyDataSetChanged();
    }

    public void setListener(CommodityScreen.ItemClickCallback listener) {
        this.listener = listener;
    }

}
