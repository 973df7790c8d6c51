/*
 * Centered loading dialog with a spinning ProgressDrawable and an optional message. The static
 * show() builds a new dialog, stores it in the static instance field and returns it without
 * displaying it, so the caller must then show it. The spinner is built on the first window focus
 * change and runs only while the window has focus.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.R;
import com.prisavan.utils.ProgressDrawable;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class LoadingDialog extends Dialog {

    private Context context = null;
    private ProgressDrawable drawable = null;
    private ImageView imageView = null;
    private static LoadingDialog instance = null;
    /**
     * Holds the spinner colors; the constructor replaces the default entry with the
     * theme_bar_title color.
     */
    private int[] colors = new int[]{0xFFFECC34};
    /**
     * 自定义窗口的构造方法
     *
     * @param context
     * @param theme
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        colors[0] = context.getResources().getColor(R.color.theme_bar_title);
    }

    /**
     * 要显示的内容
     *
     * @param text
     */
    public LoadingDialog setMessage(CharSequence text) {
        // Returns null until show(Context) has built a dialog, and otherwise returns the most
        // recently built one. A null or empty text leaves the message view unchanged.
        if (instance == null) {
            return null;
        }

        if (text != null && text.length() > 0) {
            TextView messageText = (TextView) findViewById(R.id.base_progress_dialog_message);
            messageText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(messageText, View.VISIBLE);
            messageText.setText(text);
            messageText.invalidate();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示进度框
     *
     * @param context
     */
    public static LoadingDialog show(Context context) {
        try {
            instance = new LoadingDialog(context, R.style.progress_style);
            instance.setCanceledOnTouchOutside(false);
            instance.setContentView(R.layout.base_progress_dailog);
            WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // Applies a light dim of 0.1 behind the centered dialog, and touches outside it don't
            // cancel it.
            lp.dimAmount = 0.1f;
            instance.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
        // The image view and drawable are looked up and built once, on the first focus change
        // after the content view exists.
        if (imageView == null) {
            imageView = (ImageView) findViewById(R.id.base_progress_dialog_image);
        }

        if (drawable == null) {
            drawable = new ProgressDrawable(getContext(), imageView);
            drawable.setColors(colors);
            drawable.setAlpha(255);
            drawable.setStartEndTrim(0.0f, 0.6f);
            drawable.setArrowScale(1.0f);
            imageView.setImageDrawable(drawable);
        }
        // Starting on focus gain and stopping on focus loss keeps the animation off while the
        // dialog is hidden or covered.
        if (hasFocus) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
