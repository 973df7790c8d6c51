/*
 * Builds a rounded white dialog in code: an optional bold title, a message, a divider line and a
 * row of two buttons, negative on the left and positive on the right. Both buttons start hidden.
 * setButton shows a button when given text and wires a click that dismisses the dialog before
 * calling the listener. setTitle and setMessage hide their view when the text is empty. The thin
 * line between the buttons shows only while both buttons are visible.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 通用提示框：标题、内容和最多两个按钮（左取消、右确定），点击按钮先关闭再回调
 */
public class CommonDialog extends Dialog {

    public interface DialogClickListener {
        /**
         * @param which DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE
         * @param view  the button that was clicked
         */
        void onClick(int which, View view);
    }

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;
    private View buttonDivider;

    public CommonDialog(Context context) {
        super(context);
        // The title bar has to be turned off before setContentView is called; the dialog draws its
        // own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // At least 280 dp wide (560 px at density 2), so a short message does not give a narrow
        // box.
        layout.setMinimumWidth((int) (280 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(10 * density);
        layout.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        // Stays hidden until setTitle gets a non-empty title.
        titleView.setVisibility(View.GONE);
        LinearLayout.LayoutParams fullWidth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(titleView, fullWidth);

        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(padding, padding, padding, padding);
        layout.addView(messageView, new LinearLayout.LayoutParams(fullWidth));

        View line = new View(context);
        line.setBackgroundColor(0xFFE2E2E2);
        layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeButton = createButton(context, 0xFF999999);
        // Zero width with weight 1 on each button splits the row evenly; when one button is
        // hidden, the other takes the whole row.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(0xFFE2E2E2);
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        positiveButton = createButton(context, context.getResources().getColor(R.color.theme_bar_title));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(fullWidth));

        // A transparent window background leaves only the rounded white layout visible, corners
        // included.
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Null text hides both buttons and the divider until callers give real text.
        setButton(DialogInterface.BUTTON_NEGATIVE, null, null);
        setButton(DialogInterface.BUTTON_POSITIVE, null, null);
    }

    private TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        return button;
    }

    /**
     * An empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message, int gravity) {
        messageView.setText(message);
        messageView.setGravity(gravity);
        // A null or empty message hides the message view completely.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * A null text hides the button. A click dismisses the dialog, then calls the listener if any.
     */
    public void setButton(final int which, String text, final DialogClickListener listener) {
        TextView button = which == DialogInterface.BUTTON_POSITIVE ? positiveButton : negativeButton;
        button.setText(text);
        // Only null hides the button; an empty string still shows an empty, clickable button.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on every click, with or without a listener, and before
                // the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onClick(which, v);
                }
            }
        });
        // Worked out again on every setButton, because either button's visibility may have just
        // changed.
        boolean both = positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE;
        buttonDivider.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
