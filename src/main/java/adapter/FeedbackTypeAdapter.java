/*
 * Backs a RecyclerView of option cells from a fixed string array. Each holder wires its click and
 * long click once, when it is created. The title copies the cell's state for its colour, so the
 * caller can toggle selection on the clicked view. Clicks report only the view, not a position.
 */
package adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 纠错类型/范围的选项格子：一格一个选项，选中状态由调用方在点击时切换。
 */
public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.TypeViewHolder> {

    private String[] types;
    private OnItemClickListener listener;

    public FeedbackTypeAdapter(String[] types) {
        this.types = types;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_type, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        holder.titleView.setText(types[position]);
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        TypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            titleView.setDuplicateParentStateEnabled(true);
            // Duplicating parent state lets the title colour follow the selected state that the
            // caller sets on itemView.
            titleView.setTextColor(CourseAdapter.selectableColors(itemView.getContext()));
            itemView.setOnClickListener(v -> {
                // listener is read at click time, so a listener set after the holders exist still
                // receives clicks.
                if (listener != null) {
                    listener.onItemClick(v);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
                // Consumes the long press even when no listener is set, so no click follows it.
                return true;
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }
}
