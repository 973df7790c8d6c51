/*
 * Feeds a ListView with one row per evaluation from the caller's list, inflating item_evaluation
 * only when no recycled row is given, then filling in reviewer name, star rating, text and time.
 * Count, items and rows all read the shared list directly, so a change to it shows only after the
 * caller calls notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.TeacherDetailsData;

import java.util.List;

/**
 * 老师收到的评价：评价人、星级、内容和时间。
 */
public class TeacherEvaluationAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherDetailsData.ListBean> evaluations;

    /**
     * Keeps the caller's list itself; the caller appends pages and notifies.
     */
    public TeacherEvaluationAdapter(Context context, List<TeacherDetailsData.ListBean> evaluations) {
        this.context = context;
        this.evaluations = evaluations;
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluation, parent, false);
        }
        // All four views are set on every call, because a recycled row still holds the previous
        // evaluation's values.
        TeacherDetailsData.ListBean evaluation = evaluations.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(evaluation.getNickname());
        ((RatingBar) convertView.findViewById(R.id.rb_star)).setRating(evaluation.getXing());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(evaluation.getAdvise());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(evaluation.getAddtime());
        return convertView;
    }
}
