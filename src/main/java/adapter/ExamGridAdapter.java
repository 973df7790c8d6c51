/*
 * Backs a grid of exams, each cell showing the exam's short title, with at most one cell selected.
 * The exam list is fixed when the adapter is built. setSelectedIndex stores the selected position
 * and redraws, and getView compares each cell's position with it. Cells use the same item layout
 * and state-following title colour as the stage list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试弹窗的网格：一格一个考试的简称，选中的一格高亮。Taps are handled by the grid's item
 * click listener.
 */
public class ExamGridAdapter extends BaseAdapter {

    private VIPCoursesActivity activity;
    private List<ExamByCategory.ExamListBean> exams;
    /**
     * -1 leaves every cell unselected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    /**
     * type 1 is the exam chooser, the only kind there is. A null exams list takes the category's
     * exams, so cell i is category.getExamList().get(i) like the activity's tabs.
     */
    public ExamGridAdapter(int type, VIPCoursesActivity activity, List<ExamByCategory.ExamListBean> exams, ExamByCategory category) {
        this.activity = activity;
        // A non-null list is kept even if it is empty. If exams is null and the category's list is
        // also null, exams stays null and getCount reports zero cells.
        this.exams = exams != null ? exams : category.getExamList();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards only the count; getItem and getView are reached only for positions below it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_exam, parent, false);
            TextView titleView = convertView.findViewById(R.id.tv_title);
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setTextColor(CourseAdapter.selectableColors(activity));
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(exams.get(position).getShorttitle());
        convertView.setSelected(position == selectedIndex);
        return convertView;
    }
}
