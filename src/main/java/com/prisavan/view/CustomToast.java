/*
 * Makes toasts whose view is built in code: a centred, semi-transparent dark rounded box holding
 * an optional white title above white message text. Callers use the static makeText methods, which
 * return a configured toast that still needs show().
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义提示：居中的深色圆角框，可带一行标题
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast makeText(Context context, String text, int duration) {
        // An empty title means no title line is added.
        return makeText(context, text, duration, "");
    }

    /**
     * A non-empty title is shown in a line above the text.
     */
    public static CustomToast makeText(Context context, String text, int duration, String title) {
        CustomToast toast = new CustomToast(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp on the sides and half that on top and bottom: at density 2, 32 px and 16 px.
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        // TextUtils.isEmpty skips both null and empty titles.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            layout.addView(titleView);
        }
        TextView messageView = new TextView(context);
        // Gives the message view the platform's standard message id, so code that looks up a
        // toast's text by that id finds this view.
        messageView.setId(android.R.id.message);
        messageView.setText(text);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        toast.setView(layout);
        toast.setDuration(duration);
        // Centred on screen with no offset, in place of the toast's default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
