/*
 * Lists the courses of one InterestExam by title, reading getCourseList() again on every call. A
 * null exam or a null course list gives an empty list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.InterestExam;

/**
 * 学习报告：一行一个科目，行号即 interestExam.getCourseList() 的下标。Taps are handled by the
 * list's item click listener.
 */
public class LearningReportAdapter extends BaseAdapter {

    private Context context;
    private InterestExam interestExam;

    public LearningReportAdapter(Context context, InterestExam interestExam) {
        this.context = context;
        this.interestExam = interestExam;
    }

    @Override
    public int getCount() {
        // Nulls are checked only here. getItem and getView are reached only for positions below
        // this count, so they rely on this guard.
        return interestExam == null || interestExam.getCourseList() == null ? 0 : interestExam.getCourseList().size();
    }

    @Override
    public Object getItem(int position) {
        return interestExam.getCourseList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_learning_report, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(interestExam.getCourseList().get(position).getTitle());
        return convertView;
    }
}
