/*
 * Wraps an Android Dialog that sits at the bottom of the screen around a FrameLayout container
 * whose child is built lazily. The constructor reads the screen size, then builds the dialog and
 * sizes the container to the full screen width. The first show() asks the subclass for its view
 * through createContent(), and later calls reuse that view. Back-key presses and dismissals both
 * route into close(), which subclasses may override while dismissDialog() stays fixed.
 */
package com.prisavan.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.prisavan.utils.ScreenUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 底部弹出的对话框，内容视图在首次显示时由子类创建
 */
public abstract class BottomDialog<V extends View> implements DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {

    protected Activity activity;
    protected int screenWidth;
    protected int screenHeight;

    private FrameLayout container;
    private Dialog dialog;
    private boolean shown = false;

    public BottomDialog(Activity activity) {
        this.activity = activity;
        // Screen size must be read before initDialog(), because initDialog() passes screenWidth to
        // setSize().
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(activity);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initDialog();
    }

    private void initDialog() {
        container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(this);
        dialog.setOnDismissListener(this);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature must come before setContentView, since the platform rejects feature
            // requests once content has been set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setContentView(container);
        }
        // Default size is the full screen width, with a height that wraps the content.
        setSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces any previous child, so the container always holds one content view at most.
     */
    public void setContent(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
    }

    public void setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * A width of -1 (MATCH_PARENT) or 0 becomes screenWidth, and a height of 0 becomes
     * WRAP_CONTENT; other values pass through as pixels or layout constants. For example,
     * setSize(0, 0) gives (screenWidth, WRAP_CONTENT) and setSize(-1, 300) gives (screenWidth,
     * 300).
     */
    public void setSize(int width, int height) {
        if (width == -1) {
            width = screenWidth;
        }
        if (width == 0 && height == 0) {
            width = screenWidth;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width == 0) {
            width = screenWidth;
        } else if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        container.setLayoutParams(params);
    }

    protected abstract V createContent();

    protected void onViewCreated(V contentView) {}

    protected void onBeforeShow() {}

    /**
     * 显示在对话框中
     */
    protected void onShown() {}

    /**
     * The first call runs onBeforeShow, createContent, setContent and onViewCreated in that order,
     * then marks the content as built. Every later call only shows the dialog again and calls
     * onShown, so anything createContent reads must be set before the first show.
     */
    public final void show() {
        if (shown) {
            dialog.show();
            VdsAgent.showDialog(dialog);
            onShown();
        } else {
            onBeforeShow();
            V contentView = createContent();
            setContent(contentView);
            onViewCreated(contentView);
            shown = true;
            dialog.show();
            VdsAgent.showDialog(dialog);
            onShown();
        }
    }

    public void close() {
        dismissDialog();
    }

    protected final void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * 返回
     * @return
     */
    public boolean onBackPressed() {
        close();
        return false;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled, and returning false leaves the event to the
        // Dialog's own handling as well.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, including a cancel by touching outside or by Back, goes through
        // close(), so an override of close() sees each way the dialog ends.
        close();
    }
}
