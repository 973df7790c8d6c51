/*
 * Lists the user's courses by name in a RecyclerView and opens MyCourseDetailActivity for the one
 * that is tapped. updateCourses copies the given list into the adapter's own list and redraws.
 * Each item view's click goes through MyCourseClickListener to the holder's openCourseDetail,
 * which sends the chosen MyCourse as the "course" extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.MyCourseDetailActivity;
import com.prisavan.bean.MyCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程(RecyclerView Item适配器)
 */
public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseAdapter.MyCourseViewHolder> {

    private Context context;
    List<MyCourse> courses = new ArrayList<>();

    public MyCourseAdapter(Context context) {
        this.context = context;
    }

    public void updateCourses(List<MyCourse> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyCourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the inflater applies no layout params from the item root.
        View view = View.inflate(context, R.layout.com_my_course_item, null);
        return new MyCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCourseViewHolder holder, final int position) {
        holder.courseNameView.setText(courses.get(position).getCourseName());
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    class MyCourseViewHolder extends RecyclerView.ViewHolder {

        private TextView courseNameView;

        public MyCourseViewHolder(View itemView) {
            super(itemView);

            courseNameView = itemView.findViewById(R.id.tv_course_name);

            itemView.setOnClickListener(new MyCourseClickListener(this));
        }

        /**
         * The course at getLayoutPosition is read when the row is tapped, so the extra matches the
         * row as it is now laid out. As an inner class, the holder uses the adapter's context and
         * courses.
         */
        final void openCourseDetail(View v) {
            Intent intent = new Intent(context, MyCourseDetailActivity.class);
            intent.putExtra("course", courses.get(getLayoutPosition()));
            context.startActivity(intent);
        }
    }
}
