/*
 * Builds one grid cell per sub-question of the given question, numbered from 1, with a state code
 * derived from each sub-question's isRight() value, and counts the four states into the header
 * labels. A tap on a cell passes the position the caller set and the tapped 0-based sub-question
 * index to the listener, then closes the card. The card sits at the bottom of the screen at full
 * width.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.prisavan.R;
import com.prisavan.bean.QuestionNew;
import com.prisavan.bean.SelectCourseGridData;

import java.util.ArrayList;
import java.util.List;

import adapter.AnswerGridAdapter;

/**
 * Answer card of one question with sub-questions (struct 2), from the paper's answer card
 * (QuestionAct) and the report (ReportActNew). In analysis each sub-question cell shows right /
 * wrong / not done / not gradable; while answering the cells are plain numbers. Picking one reports
 * (position, sub-question) to the listener and closes the card.
 */
public class QuestionDialog extends Dialog {

    /**
     * Set by the caller before the card is shown and passed back unchanged in onQuestionJump.
     */
    public int position;
    private final QuestionNew question;
    private final boolean analysis;
    private QuestionDialogListener listener;

    public QuestionDialog(Context context, QuestionNew question, boolean answering) {
        this(context, question, answering, false);
    }

    public QuestionDialog(Context context, QuestionNew question, boolean answering, boolean analysis) {
        super(context, R.style.MyDialogStyle);
        this.question = question;
        // Analysis is on only when it is requested and the user is not answering: answering false
        // with analysis true gives true, and answering true always gives false.
        this.analysis = analysis && !answering;
    }

    public void setListener(QuestionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_answer_card);
        setCanceledOnTouchOutside(true);
        // The submit button is always hidden, and the tools row holding the counts shows only in
        // analysis.
        findViewById(R.id.id_commit).setVisibility(View.GONE);
        findViewById(R.id.id_tools_ll).setVisibility(analysis ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_close).setOnClickListener(v -> dismiss());
        List<SelectCourseGridData> cells = new ArrayList<>();
        int right = 0, wrong = 0, notDone = 0, notGradable = 0;
        for (int i = 0; i < question.getSubquestionList().size(); i++) {
            // An isRight() of "1" becomes cell 3, "2" becomes 4, "3" becomes 1, and anything else,
            // "0" or null included, becomes 2 (not done).
            String state = question.getSubquestionList().get(i).isRight();
            // Cell codes of AnswerGridAdapter: 3 right, 4 wrong, 1 not gradable, 2 not done.
            String cell = "1".equals(state) ? "3" : "2".equals(state) ? "4" : "3".equals(state) ? "1" : "2";
            if ("3".equals(cell)) right++;
            else if ("4".equals(cell)) wrong++;
            else if ("1".equals(cell)) notGradable++;
            else notDone++;
            // The cell label is 1-based, so i = 0 shows 1.
            cells.add(new SelectCourseGridData((i + 1) + "", cell));
        }
        ((android.widget.TextView) findViewById(R.id.do_right_tv)).setText("做对(" + right + ")");
        ((android.widget.TextView) findViewById(R.id.do_wrong_tv)).setText("做错(" + wrong + ")");
        ((android.widget.TextView) findViewById(R.id.not_done_tv)).setText("未做(" + notDone + ")");
        ((android.widget.TextView) findViewById(R.id.not_support_tv)).setText("不支持判分(" + notGradable + ")");
        GridView grid = findViewById(R.id.id_grid_choose);
        // Passes adapter mode 3 in analysis and 1 otherwise.
        grid.setAdapter(new AnswerGridAdapter(analysis ? 3 : 1, getContext(), cells));
        grid.setOnItemClickListener((parent, view, sub, id) -> {
            if (listener != null) {
                // sub is the 0-based grid position, which is the same as the sub-question's index
                // in the list.
                listener.onQuestionJump(position, sub);
            }
            dismiss();
        });
        Window window = getWindow();
        if (window != null) {
            // Anchored to the bottom of the screen at full width, with the height following the
            // content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface QuestionDialogListener {
        void onQuestionJump(int position, int subQuestionPos);
    }
}
