/*
 * Wraps one CommonDialog and sets it up through chained setters. Each setter changes that same
 * dialog at once, so a call made after show() alters the dialog already on screen. The dialog
 * starts non-cancelable, and show, dismiss and isShowing act on it directly.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/**
 * 消息提示框的构建器。一个构建器只持有一个对话框，再次设置内容会更新同一个对话框
 */
public class MessageDialogBuilder {

    private final CommonDialog dialog;

    private MessageDialogBuilder(Context context) {
        dialog = new CommonDialog(context);
        // Not cancelable unless setCancelable(true) is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static MessageDialogBuilder create(Context context) {
        return new MessageDialogBuilder(context);
    }

    public MessageDialogBuilder setMessage(String message) {
        // No title line, and the message is centred.
        return setMessage(null, message, Gravity.CENTER);
    }

    public MessageDialogBuilder setMessage(String title, String message, int gravity) {
        // A null or empty title hides the title line.
        dialog.setTitle(title);
        dialog.setMessage(message, gravity);
        return this;
    }

    public MessageDialogBuilder setPositiveButton(String text, CommonDialog.DialogClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public MessageDialogBuilder setNegativeButton(String text, CommonDialog.DialogClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // Cancelling with the back key and cancelling by an outside touch always change together
        // here.
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
