/*
 * Shows subjects in a RecyclerView and marks a row selected when its course id appears in
 * selectedCourses, a list the caller owns and changes. The row's selected state drives its title
 * colour through selectableColors and duplicated parent state, so selection needs no extra view
 * code. Taps and long taps are passed on as views only, and the listener works out what they mean.
 */
package adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HomeSelectCourse;

import java.util.List;

/**
 * 选择科目：一行一个科目，已选的行处于 selected 状态。The listener toggles the row and the
 * selection list itself.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private List<HomeSelectCourse.CourseListBean> courses;
    private List<HomeSelectCourse.CourseListBean> selectedCourses;
    private OnItemSelectListener listener;

    /**
     * Both lists are the caller's own; a row starts selected when its course id is in selectedCourses.
     */
    public CourseAdapter(List<HomeSelectCourse.CourseListBean> courses, List<HomeSelectCourse.CourseListBean> selectedCourses) {
        this.courses = courses;
        this.selectedCourses = selectedCourses;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_subject, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        HomeSelectCourse.CourseListBean course = courses.get(position);
        holder.titleView.setText(course.getTitle());
        // A linear scan on every bind that compares ids with equals. A selected course with a null
        // id matches nothing, and duplicates in the list make no difference.
        boolean selected = false;
        for (HomeSelectCourse.CourseListBean selectedCourse : selectedCourses) {
            if (selectedCourse.getId() != null && selectedCourse.getId().equals(course.getId())) {
                selected = true;
            }
        }
        // Set on every bind so a recycled holder drops the selection of its previous course.
        holder.itemView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Text colour that follows the row's selected state: theme colour when selected.
     */
    static ColorStateList selectableColors(Context context) {
        // ColorStateList uses the first spec the state matches, so the selected spec must come
        // before the empty one, which matches any state.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{context.getResources().getColor(R.color.theme_bar_title), context.getResources().getColor(R.color.g333333)});
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            // The title copies the row's state, and the row is where onBindViewHolder applies
            // setSelected.
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setTextColor(selectableColors(itemView.getContext()));
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(v);
                }
                // Returning true consumes the long press, so it is not followed by an ordinary
                // click.
                return true;
            });
        }
    }

    public interface OnItemSelectListener {
        void onItemClick(View view);

        void onItemLongClick(View view);
    }
}
