/*
 * Backs a grid of one category's exams, keeping the selection in the activity's selectedExam field
 * rather than in the adapter. A cell is drawn selected when its exam's id equals that exam's id,
 * so the mark follows the exam across reloaded lists. A click stores the tapped exam in the
 * activity before calling onItemClick, so the activity already sees the new selection. A long
 * click goes to onItemLongClick and is consumed.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 一个考试大类下的考试网格。The exam the activity holds as selectedExam is shown selected; a tap
 * makes the tapped exam the selected one and reports the tap to the activity.
 */
public class ExamListAdapterHost extends BaseAdapter {

    private SelectExaminActivity activity;
    private List<ExamByCategory.ExamListBean> exams;

    ExamListAdapterHost(SelectExaminActivity activity, List<ExamByCategory.ExamListBean> exams) {
        this.activity = activity;
        this.exams = exams;
    }

    @Override
    public int getCount() {
        return exams == null ? 0 : exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_exam, parent, false);
            TextView titleView = convertView.findViewById(R.id.tv_title);
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setTextColor(CourseAdapter.selectableColors(activity));
        }
        final ExamByCategory.ExamListBean exam = exams.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(exam.getTitle());
        // Compared by id, not by reference, so an equal exam from a newly loaded list still shows
        // selected; exam ids must be non-null for this call.
        convertView.setSelected(activity.selectedExam != null && exam.getId().equals(activity.selectedExam.getId()));
        // Listeners are set on every bind, not only on inflation, because a recycled row must
        // capture its current exam and position.
        convertView.setOnClickListener(v -> {
            activity.selectedExam = exam;
            activity.onItemClick(v, position);
        });
        convertView.setOnLongClickListener(v -> {
            activity.onItemLongClick(v);
            // Returning true consumes the long press, so no plain click fires after it.
            return true;
        });
        return convertView;
    }

    public interface ExamItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view);
    }
}
