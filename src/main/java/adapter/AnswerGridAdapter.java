/*
 * Supplies the cells of an answer-card grid from a list of SelectCourseGridData, showing each
 * cell's question number at its list position. Every bind sets both the text and the background,
 * so a recycled cell never keeps the colour of the question it showed before. The colour depends
 * on type and on each cell's cardState.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.SelectCourseGridData;

import java.util.List;

/**
 * 答题卡网格：每格一道题的题号。type 3 is the result card, where a cell's colour follows its
 * cardState: "3" right, "4" wrong, "1" not gradable, "2" not done.
 */
public class AnswerGridAdapter extends BaseAdapter {

    /**
     * Only the value 3 changes the colouring; with any other value every cell is grey.
     */
    private int type;
    private Context context;
    private List<SelectCourseGridData> cells;

    /**
     * Keeps the caller's list itself; grid position i is question i.
     */
    public AnswerGridAdapter(int type, Context context, List<SelectCourseGridData> cells) {
        this.type = type;
        this.context = context;
        this.cells = cells;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_grid, parent, false);
        }
        TextView numberView = convertView.findViewById(R.id.tv_title);
        SelectCourseGridData cell = cells.get(position);
        numberView.setText(cell.getTitle());
        // Grey is the default for cardState "2", for any unlisted state and for every type but 3.
        // For example, type 3 with state "4" ends as gff5252, while type 1 with state "4" stays
        // grey.
        int background = R.color.gcccccc;
        if (type == 3) {
            if ("3".equals(cell.getCardState())) {
                background = R.color.g82c12f;
            } else if ("4".equals(cell.getCardState())) {
                background = R.color.gff5252;
            } else if ("1".equals(cell.getCardState())) {
                background = R.color.gf49622;
            }
        }
        numberView.setBackgroundColor(context.getResources().getColor(background));
        return convertView;
    }
}
