/*
 * Drives one popup from load to dismissal. create stores the event, the state listener and an
 * expiring time. loadAndShow checks its preconditions, borrows a web view, wires the JS callback
 * and the load client, arms a timeout and starts loading. Whichever ends the load first wins
 * through endLoad: success, failure, timeout or cancelShow. The web view goes back to the pool
 * when the dialog is dismissed, or when the load ends without the popup showing.
 */
package com.growingio.android.sdk.gtouch.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.event.EventUploader;
import com.growingio.android.sdk.gtouch.ErrorCode;
import com.growingio.android.sdk.gtouch.GTouchManager;
import com.growingio.android.sdk.gtouch.R;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.growingio.android.sdk.gtouch.listener.JsEventCallback;
import com.growingio.android.sdk.gtouch.utils.DebugTrackHelper;
import com.growingio.android.sdk.gtouch.utils.OpenPageUtil;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.webview.CacheWebViewClient;
import com.growingio.android.sdk.gtouch.widget.webview.TouchWebView;
import com.growingio.android.sdk.gtouch.widget.webview.WebViewPool;

import org.json.JSONObject;

/**
 * Loads a popup's page (its content URL) in a pooled TouchWebView and shows it in a full-window
 * dialog over the foreground activity once the page has loaded. A load that fails or is not done by
 * the expiring time (measuring clock) is reported and nothing is shown. Showing and clicking are
 * counted (DataHelper) and uploaded as in_app_message_imp / in_app_message_cmp_click events.
 */
public class EventPopupDialog {

    /**
     * Tells the owner how the popup ended: onShow once shown and later onDismiss, or onLoadFailed
     * when it never showed; a cancelShow before showing reports onDismiss.
     */
    public interface OnStateChangedListener {
        void onShow();

        void onDismiss();

        void onLoadFailed();
    }

    private final PopupWindowEvent mEvent;
    private final OnStateChangedListener mStateListener;
    /**
     * A point on the measuring clock (TimeUtil.getMeasuringTime), not a duration.
     */
    private final long mExpiringTime;
    /**
     * Bound to the main looper, so the timeout and the load results run on the UI thread, where
     * views must be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Borrowed from WebViewPool in loadAndShow and returned through recycleWebView on every ending
     * path.
     */
    private TouchWebView mWebView;
    /**
     * Non-null only once show has built the dialog; cancelShow uses this to choose between
     * dismissing and stopping the load.
     */
    private Dialog mDialog;
    /**
     * Set when the load succeeds, fails, times out or is cancelled; later reports are ignored.
     */
    private boolean mLoadEnded;

    /**
     * Posted by loadAndShow and removed by endLoad, so it fires only if nothing else ended the
     * load first.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (endLoad()) {
                popupListener().onTimeout(action(), type());
                DebugTrackHelper.exceptionStage("Popup page load timeout");
                mWebView.stopLoading();
                WebViewPool.getInstance().recycleWebView(mWebView);
                mStateListener.onLoadFailed();
            }
        }
    };

    private EventPopupDialog(PopupWindowEvent event, OnStateChangedListener listener, long expiringTime) {
        mEvent = event;
        mStateListener = listener;
        mExpiringTime = expiringTime;
    }

    public static EventPopupDialog create(PopupWindowEvent event, OnStateChangedListener listener, long expiringTime) {
        return new EventPopupDialog(event, listener, expiringTime);
    }

    /**
     * Must run on the main thread.
     */
    public void loadAndShow() {
        // the app must be in front; the page shows over whichever activity is in front when it has loaded
        if (GTouchManager.getInstance().getForegroundActivity() == null) {
            // Each precondition failure goes through fail, so the listener still gets one
            // onLoadFailed with its error code.
            fail(ErrorCode.CODE_ACTIVITY_DESTROYED, ErrorCode.DES_ACTIVITY_DESTROYED);
            return;
        }
        if (TextUtils.isEmpty(mEvent.getContent())) {
            fail(ErrorCode.CODE_HTML_NULL, ErrorCode.DES_HTML_NULL);
            return;
        }
        // The pool can hand out null; that case is reported as a load error.
        mWebView = WebViewPool.getInstance().getWebView();
        if (mWebView == null) {
            fail(ErrorCode.CODE_HTML_LOAD_ERROR, ErrorCode.DES_HTML_LOAD_ERROR);
            return;
        }
        mWebView.setJsEventCallback(new JsEventCallback() {
            @Override
            public void closeSelf() {
                // A close requested by the page counts as a cancel; dismiss then does nothing if
                // the dialog was never shown.
                popupListener().onCancel(action(), type());
                dismiss();
            }

            @Override
            public void openUrl(String url) {
                onClicked(url);
            }
        });
        // The web view may report from its request threads, so results are moved to the main thread.
        mWebView.setWrapWebViewClient(new CacheWebViewClient() {
            @Override
            public void onLoadSuccess(WebView view, String url) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The foreground activity is read at the moment of success, so it may
                        // differ from the one checked at the start.
                        show(GTouchManager.getInstance().getForegroundActivity());
                    }
                });
            }

            @Override
            public void onLoadFailed(WebView view, final int errorCode, final String description, String failingUrl) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fail(errorCode, description);
                    }
                });
            }
        });
        // The delay is the time left until mExpiringTime. With expiring time 12,000 and now 9,000,
        // the timeout fires in 3,000 ms; a time already past gives 0, so it fires on the next turn
        // of the main loop. It is posted before loadUrl, so any result finds it to remove.
        mHandler.postDelayed(mTimeoutRunnable, Math.max(0, mExpiringTime - TimeUtil.getMeasuringTime()));
        mWebView.loadUrl(mEvent.getContent());
    }

    /**
     * Dismisses a shown popup, or stops a load in progress.
     */
    public void cancelShow() {
        // A shown dialog is dismissed, and its dismiss listener then recycles the view and reports
        // onDismiss.
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (endLoad()) {
            if (mWebView != null) {
                mWebView.stopLoading();
                WebViewPool.getInstance().recycleWebView(mWebView);
            }
            mStateListener.onDismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private void show(Activity activity) {
        // A finishing activity cannot host a new dialog window, so the case is reported the same
        // way as a missing activity.
        if (activity == null || activity.isFinishing()) {
            fail(ErrorCode.CODE_ACTIVITY_DESTROYED, ErrorCode.DES_ACTIVITY_DESTROYED);
            return;
        }
        // Checked after the activity test: if a timeout or cancel won the race, the view is
        // already back in the pool and must not be shown.
        if (!endLoad()) {
            return;
        }
        mDialog = new Dialog(activity, R.style.GTouch_Dialog_Transparent);
        mDialog.setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Back key: the user declined the popup.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closes from the page or from a click go through dismiss, which does not call
                // this listener, so onCancel is not reported twice.
                popupListener().onCancel(action(), type());
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing the shown dialog ends here, so the view is returned exactly
                // once.
                WebViewPool.getInstance().recycleWebView(mWebView);
                mStateListener.onDismiss();
            }
        });
        mDialog.show();
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The show count and the impression event are recorded only once the dialog is actually on
        // screen.
        DataHelper.addShowedEvent(mEvent.getId());
        EventUploader.uploadEventImmediately(new CustomEvent.EventBuilder()
                .setEventName(EventUploader.IN_APP_MESSAGE_IMP).setEventVariable(eventVariable()).build());
        popupListener().onLoadSuccess(action(), type());
        mStateListener.onShow();
    }

    /**
     * A listener returning true handles the click itself; otherwise the url is opened.
     */
    private void onClicked(String url) {
        // The click is recorded and uploaded before the listener runs, whether or not the app
        // handles it.
        DataHelper.saveClickedEvent(mEvent.getId());
        EventUploader.uploadEventImmediately(new CustomEvent.EventBuilder()
                .setEventName(EventUploader.IN_APP_MESSAGE_CMP_CLICK).setEventVariable(eventVariable()).build());
        if (!popupListener().onClicked(action(), type(), url)) {
            OpenPageUtil.showDetails(url);
        }
        // The popup closes after every click, handled or not.
        dismiss();
    }

    private void fail(int errorCode, String message) {
        if (!endLoad()) {
            return;
        }
        // Reported before recycling; mWebView is still null when fail comes from a precondition
        // check.
        popupListener().onLoadFailed(action(), type(), errorCode, message);
        if (mWebView != null) {
            WebViewPool.getInstance().recycleWebView(mWebView);
        }
        mStateListener.onLoadFailed();
    }

    /**
     * One-shot gate shared by every ending path: the first caller gets true and cancels the
     * timeout, and later callers get false.
     */
    private boolean endLoad() {
        if (mLoadEnded) {
            return false;
        }
        mLoadEnded = true;
        mHandler.removeCallbacks(mTimeoutRunnable);
        return true;
    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private JSONObject eventVariable() {
        return EventUploader.ResourcesEventVariableBuilder.anResourcesEventVariable()
                .withType(EventUploader.POPUP)
                .withName(mEvent.getName())
                .withId(mEvent.getId())
                .build();
    }

    private EventPopupListener popupListener() {
        return GTouchManager.getInstance().getTouchConfig().getEventPopupListener();
    }

    private String action() {
        return mEvent.getRule().getAction();
    }

    private String type() {
        return mEvent.getRule().getType();
    }
}
