/*
 * Lists past or mock exam papers in the same row layout as PapersAdapter. Each row shows the
 * title, the user's done count against the total, and how many people have done the paper. Clicks
 * are left to the ListView's item click listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.SimulationPastExam;

import java.util.List;

/**
 * 历年真题/模拟试卷：标题、本人已做题数和做过的人数。Taps are handled by the list's item click
 * listener.
 */
public class SimulationPastExamAdapter extends BaseAdapter {

    private Context context;
    private List<SimulationPastExam> exams;

    /**
     * Keeps the caller's list itself.
     */
    public SimulationPastExamAdapter(Context context, List<SimulationPastExam> exams) {
        this.context = context;
        this.exams = exams;
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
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
        // All three texts are set on each call, so recycled rows never keep another exam's text; 3
        // of 50 done shows 已做 3/50 题.
        SimulationPastExam exam = exams.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(exam.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText("已做 " + exam.getUnitStudyNum() + "/" + exam.getUnitQuestionNum() + " 题");
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(exam.getStudyPeople() + "人已做");
        return convertView;
    }
}
