/*
 * Keeps one loading dialog and one alert per fragment, both created lazily from the attached
 * context and reused. Requests go through VolleyHttpUtil.postForm, and both reply paths return
 * early once the fragment is no longer added, so no hook runs without a host. Server errors are
 * posted through handler, so the alert appears after the current reply has been handled. onDestroy
 * closes the dialog and drops every pending handler message.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog;
import com.prisavan.view.CustomToast;
import com.prisavan.view.LoadingDialog;
import com.prisavan.view.MessageDialogBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment counterpart of BaseActivity: context, handler, progress and alert helpers, and form
 * POSTs whose replies go to hooks. errcode 0 goes to onResponseJsonData (default: onResponseJson),
 * 40051 to shouldIgnore, any other errcode to sendErrorMessage (default: alert, then
 * onRequestEnd), a transport failure to onRequestError.
 */
@Instrumented
public class BaseFragmentNew extends Fragment {

    /**
     * Set in onAttach and never cleared; it is null only before the first attach, which
     * showProgress and showAlert check.
     */
    public Context context;
    /**
     * Used as the log tag; it holds the runtime subclass name, not BaseFragmentNew.
     */
    public String simpleName = getClass().getSimpleName();
    private LoadingDialog progressDialog;
    private MessageDialogBuilder alertDialog;

    /**
     * what 1000 carries a server error (code in arg1, text in obj), as in BaseActivity; every
     * other message goes to onMessageReceived.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1000) {
                onMessageReceived(msg);
            } else if (msg.arg1 == 40052 || msg.arg1 == 40006) {
                // For 40006 a re-login prompt is appended to the server text, and 40052 shows the
                // text as it came. For both codes the OK button opens password login and then
                // calls App.finishAll.
                String text = msg.arg1 == 40006 ? msg.obj + ",请重新登录" : String.valueOf(msg.obj);
                showAlert(text, new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View view) {
                        // Login is started before App.finishAll, so the new screen has already
                        // been requested when the others close.
                        context.startActivity(new Intent(context, PassWordLoginActivity.class));
                        App.finishAll();
                    }
                });
            } else {
                // String.valueOf turns a null obj into the text "null", which showAlert would
                // display, while an empty errmsg shows nothing.
                showAlert(String.valueOf(msg.obj));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for dialogs, toasts, intents and App.getAccount.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each visibility callback is passed on to VdsAgent after the superclass has run.
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) clears every pending message and runnable, including
        // error alerts queued by sendErrorMessage.
        hideProgress();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * No progress dialog is shown; one already showing is hidden after the reply.
     */
    public void request(String url, Map<String, String> params, int what) {
        requestFull(url, params, what, true, false);
    }

    /**
     * @param hideProgressAfter hide the progress dialog once the reply is handled
     * @param showProgress      show a non-cancelable progress dialog while the request runs
     */
    public void requestFull(String url, Map<String, String> params, final int what,
                            final boolean hideProgressAfter, boolean showProgress) {
        // The dialog cannot be cancelled by the user. A transport failure always closes it, and a
        // reply closes it only when hideProgressAfter is true.
        if (showProgress) {
            showProgress(false);
        }
        // The map is copied, so the caller may reuse or change params after the call; passing null
        // params throws here, before any request is made.
        VolleyHttpUtil.postForm(url, new HashMap<>(params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment is no longer added is dropped without
                // calling any hook.
                if (!isAdded()) {
                    return;
                }
                // The reply is handled before hiding, so a hook that reopens the progress dialog
                // sees it closed straight away when hideProgressAfter is true.
                handleReply(response, what);
                if (hideProgressAfter) {
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // On a transport failure the error is logged and any progress dialog is closed
                // regardless of hideProgressAfter, then the subclass reacts; no alert is shown
                // here.
                LogUtil.warn(simpleName, error.getMessage());
                hideProgress();
                onRequestError(what);
            }
        });
    }

    /**
     * The body is URL-decoded first, as BaseActivity does; a body that does not decode is parsed
     * as it came.
     */
    private void handleReply(String response, int what) {
        try {
            // URLDecoder also turns + into a space, so a literal + inside a JSON string arrives as
            // a space.
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric errcode reads -1 and takes the error path.
            int errcode = json.optInt("errcode", -1);
            if (errcode == 0) {
                // An exception thrown by a subclass hook also lands in the catch below and shows
                // the unknown_json alert.
                onResponseJsonData(json, what, null);
            } else if (errcode == 40051) {
                // The hook's return value is ignored, and onRequestEnd is not called for this
                // code.
                shouldIgnore(App.getAccount(context).getSessionid());
            } else {
                // optString gives an empty string when errmsg is absent, so that error shows no
                // alert but still reaches onRequestEnd.
                sendErrorMessage(what, errcode, json.optString("errmsg"));
            }
        } catch (Exception e) {
            // Parse failures and hook exceptions both end here, and onRequestEnd is not called for
            // either.
            LogUtil.error(simpleName, String.valueOf(e.getMessage()));
            showToast(R.string.unknown_json);
        }
    }

    /**
     * This class always passes null for extras; overriders receive the whole parsed reply.
     */
    protected void onResponseJsonData(JSONObject json, int what, Object extras) throws Exception {
        onResponseJson(json, what);
    }

    /**
     * Does nothing by default; an override that throws causes the unknown_json alert.
     */
    protected void onResponseJson(JSONObject json, int what) throws Exception {
    }

    /**
     * Server error: the message is shown through the handler, then onRequestEnd runs.
     */
    protected void sendErrorMessage(int what, int errcode, String errmsg) {
        // The alert is posted rather than shown directly, so onRequestEnd runs first and the alert
        // appears on a later pass of the message loop.
        Message msg = handler.obtainMessage(1000, errmsg);
        msg.arg1 = errcode;
        msg.sendToTarget();
        onRequestEnd(what);
    }

    protected void onRequestEnd(int what) {
    }

    /**
     * Hook for code 40051 (session expired), given the session id, as BaseActivity.shouldIntercept;
     * VolleyHttpUtil has already sent the user to log in.
     */
    public boolean shouldIgnore(String sessionid) {
        // Returns false by default; the caller in handleReply ignores the result either way.
        return false;
    }

    /**
     * Runs after the progress dialog is closed; the default does nothing, so a transport failure
     * stays silent unless a subclass overrides this.
     */
    protected void onRequestError(int what) {
    }

    protected void onMessageReceived(Message msg) {
    }

    public void showProgress(boolean cancelable) {
        showProgress("", cancelable);
    }

    public void showProgressWithText(String text) {
        // This text variant always lets the user cancel the dialog.
        showProgress(text, true);
    }

    private void showProgress(String text, boolean cancelable) {
        // Returns without showing when the fragment was never attached or the activity is
        // finishing, so no dialog goes onto a closing window.
        if (context == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // Created once; later calls reuse the same dialog and only update its text and
            // cancelability.
            progressDialog = LoadingDialog.show(context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            VdsAgent.showDialog(progressDialog);
        }
        // The text and cancelable flag are set on every call, even when the dialog is already
        // showing, so the latest caller wins; e.g. showProgressWithText followed by
        // showProgress(false) leaves an empty, non-cancelable dialog.
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
    }

    public void hideProgress() {
        // Does nothing when no dialog was ever made or it is already closed, so every reply path
        // can call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlert(String text) {
        showAlert(text, null);
    }

    /**
     * One alert is reused; empty text shows nothing.
     */
    public void showAlert(String text, CommonDialog.DialogClickListener listener) {
        // Also returns before the first attach, because context is still null then.
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        if (alertDialog == null) {
            // Built once from the first context and reused after that.
            alertDialog = MessageDialogBuilder.create(context);
        }
        // While an alert is open, a new call replaces its text and listener instead of stacking a
        // second dialog; e.g. two quick errors leave only the second message.
        alertDialog.setMessage(null, text, Gravity.CENTER).setPositiveButton("确定", listener);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * As in BaseActivity, this opens the alert with the string resource.
     */
    public void showToast(int resId) {
        // getString throws IllegalStateException when the fragment is not attached.
        showAlert(getString(resId));
    }

    public void showNetworkErrorToast() {
        // Unlike showToast, this shows a real short toast rather than an alert.
        if (context == null) {
            return;
        }
        CustomToast toast = CustomToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
        toast.show();
        // The toast is reported to VdsAgent after it has been shown.
        VdsAgent.showToast(toast);
    }
}
