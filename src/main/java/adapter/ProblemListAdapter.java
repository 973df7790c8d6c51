/*
 * Shows the FAQ for the promotion rules as numbered rows, each with a question title and its
 * answer, read from the caller's list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.ProblemData;

import java.util.List;

/**
 * 推广规则的常见问题：一行一个问题和它的解答。
 */
public class ProblemListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; rows show changes to it after notifyDataSetChanged.
     */
    private List<ProblemData> problems;

    /**
     * Keeps the caller's list itself.
     */
    public ProblemListAdapter(Context context, List<ProblemData> problems) {
        this.context = context;
        this.problems = problems;
    }

    @Override
    public int getCount() {
        return problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Titles are numbered from 1 below, so position 0 reads 1、 followed by its title.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText((position + 1) + "、" + problems.get(position).getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(problems.get(position).getContent());
        return convertView;
    }
}
