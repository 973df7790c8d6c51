/*
 * Shows the VIP exam catalogue as a RecyclerView over the caller's list, one title per cell. A
 * tapped exam object and its position go to an optional listener.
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

import java.util.List;

/**
 * VIP考试目录：一格一个考试，点击报告该考试和位置。
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

    private List<ExamByCategory.ExamListBean> exams;
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself.
     */
    public ExamAdapter(List<ExamByCategory.ExamListBean> exams) {
        // Held by reference, so changes made by the caller show only after a notify call.
        this.exams = exams;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ExamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamViewHolder holder, int position) {
        holder.titleView.setText(exams.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    class ExamViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        ExamViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(v -> {
                // Read at click time so the position fits the current layout; NO_POSITION (-1) is
                // skipped while the holder is not laid out.
                int position = getLayoutPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, exams.get(position), position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * data is the ExamListBean at that position, typed as Object, so callers must cast it.
         */
        void onItemClick(View view, Object data, int position);
    }
}
