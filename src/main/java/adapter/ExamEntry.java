/*
 * Backs a list of stage names from a plain array, with at most one row marked selected. The caller
 * sets the selection with setSelectedIndex, which stores it and redraws the list. getView then
 * marks each row selected by comparing its position with that index. The title view copies the
 * row's state, so its colour follows the selection.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;

/**
 * 资格考试阶段列表：一行一个阶段名，选中的一行高亮。Taps are handled by the list's item click
 * listener.
 */
public class ExamEntry extends BaseAdapter {

    private SelectExaminActivity activity;
    private String[] names;
    /**
     * -1 matches no position, so no row is selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public ExamEntry(SelectExaminActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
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
            // Runs only when a row is first inflated, and recycled rows keep it. The title takes
            // the selected state set on the row below, so the colours from
            // CourseAdapter.selectableColors can follow it.
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setTextColor(CourseAdapter.selectableColors(activity));
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(names[position]);
        // Set on every bind, so a recycled row that was selected is cleared when it shows another
        // stage.
        convertView.setSelected(position == selectedIndex);
        return convertView;
    }
}
