/*
 * Shows hot paper titles, one per row, from an internal list filled by setData. Rows are inflated
 * with the parent's context.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.HotPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页热门试卷：一行一张试卷的标题。Taps are handled by the list's item click listener.
 */
public class HotPaperAdapter extends BaseAdapter {

    /**
     * Empty until setData is called, so nothing shows before data arrives.
     */
    private List<HotPaper> papers = new ArrayList<>();

    /**
     * Copies the papers, so a subList view of the caller's list is safe to pass.
     */
    public void setData(List<HotPaper> papers) {
        // Clearing, then adding, replaces the previous contents, and the rows are redrawn from
        // this copy.
        this.papers.clear();
        this.papers.addAll(papers);
        notifyDataSetChanged();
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
            // Inflates only when there is no row to recycle; the title is set on every bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_paper, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(papers.get(position).getTitle());
        return convertView;
    }
}
