/*
 * Shows the elapsed-time text in a dialog whose view exists only after onCreate. setTime may be
 * called before or after that, so the text is kept in a field and also pushed into the view once
 * it exists.
 */
package com.prisavan.question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.R;

/**
 * "暂停" card of QuestionAct: the time used so far while the clock is stopped. Any tap closes
 * it; QuestionAct's show/dismiss listeners pause and resume the clock.
 */
public class TimerDialog extends Dialog {

    /**
     * Holds the text until onCreate builds the view, so a setTime call made before show() is not
     * lost.
     */
    private String time = "";
    private TextView timeText;

    public TimerDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_timer);
        // A tap outside the card closes the dialog as well.
        setCanceledOnTouchOutside(true);
        timeText = findViewById(R.id.id_time);
        timeText.setText(time);
        findViewById(R.id.rl_time).setOnClickListener(v -> dismiss());
    }

    public void setTime(String time) {
        this.time = time;
        // timeText stays null until onCreate runs. Before that, only the field is updated, and
        // onCreate copies it into the view.
        if (timeText != null) {
            timeText.setText(time);
        }
    }
}
