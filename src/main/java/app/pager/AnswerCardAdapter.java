/*
 * Fills a grid with one 40dp circular number cell per question of the paper, reading the question
 * list live for count and items. Each cell's look is chosen from the study mode, the question's
 * isright value and whether an answer is stored, with isAnswered also looking into subquestions.
 */
package app.pager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.question.QuestionAct;

/**
 * Answer card grid: one numbered circle per question. In practice mode right answers are green
 * and wrong ones red; otherwise answered questions are filled and open ones stay outlined.
 */
public class AnswerCardAdapter extends BaseAdapter {
    private final Context context;
    private final TestPaperNew paper;
    private final QuestionAct.StudyMode studyMode;

    public AnswerCardAdapter(Context context, TestPaperNew paper, QuestionAct.StudyMode studyMode) {
        this.context = context;
        this.paper = paper;
        this.studyMode = studyMode;
    }

    @Override
    public int getCount() {
        return paper.getQuestionList().size();
    }

    @Override
    public Object getItem(int position) {
        return paper.getQuestionList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every cell this adapter returns is a TextView built below.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // 40dp in pixels, truncated: density 2.75 gives 110 px squares.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            cell = new TextView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setGravity(Gravity.CENTER);
        }
        QuestionNew question = (QuestionNew) getItem(position);
        // 0 means no fill, and the cell is then drawn as an outline. The checks run in order, so
        // in practice mode an isright of 1 or 2 wins over the answered state, and any other
        // isright value falls back to it.
        int fill = 0;
        if (studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice && question.getIsright() == 1) {
            fill = context.getResources().getColor(R.color.g82c12f);
        } else if (studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice && question.getIsright() == 2) {
            fill = context.getResources().getColor(R.color.gff5252);
        } else if (isAnswered(question)) {
            fill = context.getResources().getColor(R.color.theme_bar_title);
        }
        // A new drawable on each call, and text colour set in both branches, so nothing from a
        // recycled cell's earlier look carries over.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        if (fill != 0) {
            circle.setColor(fill);
            cell.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // A 2 px grey ring with dark text for questions not yet answered or judged.
            circle.setStroke(2, context.getResources().getColor(R.color.gcccccc));
            cell.setTextColor(context.getResources().getColor(R.color.g333333));
        }
        cell.setBackground(circle);
        // Labels are 1-based: position 0 shows "1".
        cell.setText(String.valueOf(position + 1));
        return cell;
    }

    // A question with subquestions counts as answered once any subquestion is.
    private boolean isAnswered(QuestionNew question) {
        if (!TextUtils.isEmpty(question.getUseranswer())) {
            return true;
        }
        if (question.getSubquestionList() != null) {
            for (QuestionNew sub : question.getSubquestionList()) {
                if (!TextUtils.isEmpty(sub.getUseranswer())) {
                    return true;
                }
            }
        }
        return false;
    }
}
