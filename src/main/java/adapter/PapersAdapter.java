/*
 * Feeds a ListView one row per paper from the list handed to the constructor: getView inflates
 * item_paper only when no recycled row is passed in, then bindPaper fills its three text views.
 * getCount and getView read that list on every call, so the adapter shows whatever it holds when
 * the list redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.PreexamQuestionsListContentData;

import java.util.List;

/**
 * 考前押题试卷列表：标题和"难度/已做"说明。Each unbought row (isbuy not 1) carries a "需购买"
 * mark. Taps are handled by the list's item click listener.
 */
public class PapersAdapter extends BaseAdapter {

    private List<PreexamQuestionsListContentData> papers;
    private Context context;

    /**
     * Keeps the caller's list itself. type is not read: each row's own isbuy decides its mark.
     */
    public PapersAdapter(int type, List<PreexamQuestionsListContentData> papers, Context context) {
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
        // The position doubles as the id, so ids follow rows, not papers, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts until bindPaper overwrites all three, the state with
        // an empty string when the paper is bought.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paper, parent, false);
        }
        bindPaper(convertView, papers.get(position).getTitle(), papers.get(position).getStudyPeople(),
                papers.get(position).getIsbuy() != 1);
        return convertView;
    }

    static void bindPaper(View row, String title, String studyPeople, boolean locked) {
        ((TextView) row.findViewById(R.id.tv_title)).setText(title);
        ((TextView) row.findViewById(R.id.tv_content)).setText(studyPeople);
        ((TextView) row.findViewById(R.id.tv_state)).setText(locked ? "需购买" : "");
    }
}
