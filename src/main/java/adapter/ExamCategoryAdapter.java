/*
 * Lists exam categories in a ListView, where each row holds the category title and a GridView of
 * that category's exams from getExamList(). The outer adapter only binds the title. It hands the
 * activity and the exam list to a new ExamListAdapterHost on every bind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ExamByCategory;

import java.util.List;

/**
 * 选择考试：一行一个考试大类，标题下是该类考试的网格（ExamListAdapterHost）。
 */
public class ExamCategoryAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and as the activity handed to every grid adapter.
     */
    private SelectExaminActivity activity;
    private List<ExamByCategory> categories;

    /**
     * Keeps the caller's list itself.
     */
    public ExamCategoryAdapter(SelectExaminActivity activity, List<ExamByCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no row to recycle. The title and the inner grid are replaced
        // on every bind, so a recycled row never shows another category's exams.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_exam_category, parent, false);
        }
        ExamByCategory category = categories.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(category.getTitle());
        // A fresh grid adapter per bind, so notifyDataSetChanged redraws the selection.
        ((GridView) convertView.findViewById(R.id.id_grid_choose)).setAdapter(new ExamListAdapterHost(activity, category.getExamList()));
        return convertView;
    }
}
