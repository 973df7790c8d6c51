/*
 * Lists the course goods under one exam, one title per row, from the adapter's own copy of the
 * list. Clicks are left to the ListView's item click listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.SelectCourseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 某考试下的课程商品列表：一行一个课程标题。Taps are handled by the list's item click listener.
 */
public class SelectCourseListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the list can be shown before setCourses is called.
     */
    private List<SelectCourseData.ListBean> courses = new ArrayList<>();

    public SelectCourseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the courses, so the caller may keep appending pages to its own list.
     */
    public void setCourses(List<SelectCourseData.ListBean> courses) {
        // Cleared before the copy, so each call replaces the rows: passing a list of 20 after one
        // of 10 shows 20, not 30.
        this.courses.clear();
        this.courses.addAll(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(courses.get(position).getTitle());
        return convertView;
    }
}
