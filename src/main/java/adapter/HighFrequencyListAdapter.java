/*
 * Lists papers through PapersAdapter.bindPaper, passing each paper's title and study count.
 * Whether rows show the purchase mark is decided once, from type.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.R;
import com.prisavan.bean.HighFrequencyListContentData;

import java.util.List;

/**
 * 高频题库/闭关密卷列表，行的样子同考前押题：type 2 marks every row "需购买", type 3 does not.
 * Taps are handled by the list's item click listener.
 */
public class HighFrequencyListAdapter extends BaseAdapter {

    private int type;
    private List<HighFrequencyListContentData> papers;
    private Context context;

    /**
     * Keeps the caller's list itself.
     */
    public HighFrequencyListAdapter(int type, List<HighFrequencyListContentData> papers, Context context) {
        this.type = type;
        this.papers = papers;
        this.context = context;
    }

    @Override
    public int getCount() {
        // papers must be non-null. The rows show whatever the caller's list holds when the view
        // redraws.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paper, parent, false);
        }
        // For example, type 2 passes true and every row is marked; type 3, or any other type,
        // passes false.
        PapersAdapter.bindPaper(convertView, papers.get(position).getTitle(), papers.get(position).getStudyPeople(), type == 2);
        return convertView;
    }
}
