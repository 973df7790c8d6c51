/*
 * Lists daily-practice papers in a ListView straight from the caller's list, one row per day with
 * a fixed title, the paper's date and its practice state.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.DailyPracticeBean;

import java.util.List;

/**
 * 每日一练：一行一天的试卷，显示日期和是否已练习。
 */
public class DayExamAdapter extends BaseAdapter {

    private List<DailyPracticeBean> papers;
    private Context context;

    /**
     * Keeps the caller's list itself; the caller refills it and calls notifyDataSetChanged.
     */
    public DayExamAdapter(List<DailyPracticeBean> papers, Context context) {
        this.papers = papers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list has no row to recycle. Every bind then rewrites all
            // three texts, so nothing carries over from a recycled row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_day_exam, parent, false);
        }
        // A getIsStudy() of 1 shows 已练习; any other value, such as 0, shows 未练习.
        DailyPracticeBean paper = papers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText("每日一练");
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(paper.getDate());
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(paper.getIsStudy() == 1 ? "已练习" : "未练习");
        return convertView;
    }
}
