/*
 * Shows a full-screen guide layout that closes from its button, from its text area or from a touch
 * outside.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.prisavan.R;

/**
 * First-use guide over the answer sheet (swipe for the next question, answer card, collect); shown
 * once, closed by "我知道了" or any tap.
 */
public class GuideDialog extends Dialog {

    /**
     * Takes the question screen as its owner and uses the shared dialog style.
     */
    public GuideDialog(QuestionAct activity) {
        super(activity, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question_guide);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.text_know).setOnClickListener(v -> dismiss());
        findViewById(R.id.ikonw_ll).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            // The window is sized only after setContentView and is null-checked; MATCH_PARENT in
            // both directions lets the guide cover the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
