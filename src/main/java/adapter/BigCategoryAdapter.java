/*
 * Shows exam big categories in a RecyclerView, one title per row. A tapped row's title, its id
 * (passed as bigClass) and its position go to an optional listener. setCategories replaces the
 * adapter's own copy and redraws every row. The click handler reads that same copy, so a click
 * reports the item from the list last passed in.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ExamByCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课页的考试大类：一行一个大类标题，点击报告标题、大类id和位置。
 */
public class BigCategoryAdapter extends RecyclerView.Adapter<BigCategoryAdapter.CategoryViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setCategories is called. The list object is never
     * replaced, only cleared and refilled.
     */
    private List<ExamByCategory> categories = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * Copies the categories, so position i is categories.get(i) of the caller's list at this call.
     */
    public void setCategories(List<ExamByCategory> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.titleView.setText(categories.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            // The position is read at click time; with no listener set the click does nothing.
            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                // NO_POSITION is returned while the holder is not laid out, for example between
                // its removal and the next layout, and as -1 it would be an invalid index.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    ExamByCategory category = categories.get(position);
                    listener.onItemClick(v, category.getTitle(), category.getId(), position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * bigClass carries the category's getId value.
         */
        void onItemClick(View view, String title, String bigClass, int position);
    }
}
