// Stand-in for the GrowingIO core SDK's scan-error reporter: keeps the state of the last scanned
// code (preview / push-test register) and shows the error dialog (layout dialog_register_error) over
// the foreground activity when an error is set.
package com.growingio.android.sdk.common.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.R;
import com.growingio.android.sdk.common.monitor.MonitorManager;
import com.growingio.android.sdk.monitor.event.Event;
import com.growingio.android.sdk.monitor.event.EventBuilder;

public class ScanErrorMessage {
    private static volatile boolean sState;
    private static volatile String sTouchConfig;

    public static void setPreviewError(int errorCode) {
        setPreviewError(errorCode, null);
    }

    public static void setPreviewError(int errorCode, String message) {
        setError(R.drawable.gtouch_preview_error, errorCode, message);
    }

    public static void setRegisterError(int errorCode) {
        setRegisterError(errorCode, null);
    }

    public static void setRegisterError(int errorCode, String message) {
        setError(R.drawable.gtouch_register_error, errorCode, message);
    }

    /** True once an error is set, until resetState. */
    public static boolean getState() {
        return sState;
    }

    public static void resetState() {
        sState = false;
    }

    /** The Touch config text shown in the dialog's log section. */
    public static void setTouchConfig(String touchConfig) {
        sTouchConfig = touchConfig;
    }

    private static void setError(final int imageResId, final int errorCode, final String message) {
        sState = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = CoreInitialize.coreAppState() == null ? null
                        : CoreInitialize.coreAppState().getForegroundActivity();
                if (activity != null && !activity.isFinishing()) {
                    showDialog(activity, imageResId, errorCode, message);
                }
            }
        });
    }

    private static void showDialog(final Activity activity, int imageResId, final int errorCode, String message) {
        final Dialog dialog = new Dialog(activity, R.style.GTouch_Dialog_Transparent);
        dialog.setContentView(R.layout.dialog_register_error);
        final String text = TextUtils.isEmpty(message)
                ? activity.getString(R.string.gtouch_tv_scan_dialog_default) : message;
        final String log = "errorCode = " + errorCode + "\n" + text + "\n" + sTouchConfig;
        ((TextView) dialog.findViewById(R.id.gtouch_tv_dialog_title)).setText(String.valueOf(errorCode));
        dialog.findViewById(R.id.gtouch_iv_dialog_error_img).setBackgroundResource(imageResId);
        ((TextView) dialog.findViewById(R.id.gtouch_tv_dialog_error_message)).setText(text);
        ((TextView) dialog.findViewById(R.id.gtouch_tv_dialog_error_log)).setText(log);
        final View logView = dialog.findViewById(R.id.gtouch_ll_dialog_error_log);
        logView.setVisibility(View.GONE);
        dialog.findViewById(R.id.gtouch_iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.gtouch_btn_dialog_error_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logView.setVisibility(logView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        dialog.findViewById(R.id.gtouch_btn_dialog_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("gio", log));
            }
        });
        dialog.findViewById(R.id.gtouch_btn_dialog_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorManager.sendEvent(new EventBuilder().withTag("scan.error", String.valueOf(errorCode))
                        .withLevel(Event.Level.ERROR).withMessage(log));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
