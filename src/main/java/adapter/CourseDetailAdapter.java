/*
 * Shows a course's detail entries in a RecyclerView, each with its title and a "有效期至" line built
 * from the end time. updateDetails copies the given list into the adapter's own list and redraws.
 * A tap goes from the item view through CourseDetailClickListener to the holder's handleClick,
 * which passes the holder's layout position to the CourseDetailItemListener. setListener must be
 * called before items are tapped, because handleClick calls the listener directly.
 */
package adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.MyCourseDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程 - 课程详情(RecyclerView Item适配器)
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<CourseDetailAdapter.CourseDetailViewHolder> {

    private Context context;
    public CourseDetailItemListener listener;
    List<MyCourseDetail> details = new ArrayList<>();

    public CourseDetailAdapter(Context context) {
        this.context = context;
    }

    public void setListener(CourseDetailItemListener listener) {
        this.listener = listener;
    }

    public void updateDetails(List<MyCourseDetail> details) {
        this.details.clear();
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the inflater applies no layout params from the item root.
        View view = View.inflate(context, R.layout.com_my_course_detail_item, null);
        return new CourseDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseDetailViewHolder holder, final int position) {
        holder.titleView.setText(details.get(position).getTitle());
        holder.timeView.setText("有效期至: " + details.get(position).getEndTime());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public interface CourseDetailItemListener {
        void onItemClick(int position);
    }

    class CourseDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView timeView;

        public CourseDetailViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);

            itemView.setOnClickListener(new CourseDetailClickListener(this));
        }

        /**
         * The position is read at tap time with getLayoutPosition, not captured at bind, so it
         * matches the row as currently laid out after updates.
         */
        final void handleClick(View v) {
            listener.onItemClick(getLayoutPosition());
        }
    }
}
