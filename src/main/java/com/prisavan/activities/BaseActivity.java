/*
 * Base activity that subclasses extend to share setup, dialogs and one JSON request flow.
 * initFields, reached from onCreate or onCreateCompat, sets context and className, registers the
 * screen on/off receiver, and loads the wx settings into static fields before registerWeChat uses
 * them. requestData posts a form through VolleyHttpUtil with a per-request ApiResponseListener
 * that reads the errcode envelope. Code 0 goes through handleResponse to the onJsonResponse hook;
 * other codes go as a what-1000 message to handler, which shows an alert, while onErrorCode gets
 * the request code. Subclasses override the empty hooks rather than these paths, and onDestroy
 * unregisters the receiver, clears the handler queue and closes the progress and confirm dialogs.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.loginandregister.PassWordLoginActivity;
import com.prisavan.utils.ActivityStackUtils;
import com.prisavan.utils.ActivityUtils;
import com.prisavan.utils.KeyboardUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.ScreenAdapter;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.view.CommonDialog.DialogClickListener;
import com.prisavan.view.CustomToast;
import com.prisavan.view.LoadingDialog;
import com.prisavan.view.MessageDialogBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in initFields, so it is null until onCreate or onCreateCompat has run; every
     * dialog and toast helper builds on it.
     */
    public Context context;
    /**
     * Simple name of the concrete subclass, used as the log tag for request warnings and errors.
     */
    public String className;
    /**
     * Built in the constructor without a looper argument, so it binds to the looper of the thread
     * constructing the activity; messages with what 1000 carry server errors and all others go to
     * onMessageReceived.
     */
    public Handler handler;
    /**
     * Static, so one instance serves every activity in the process; registerWeChat creates it only
     * while it is still null.
     */
    public static IWXAPI wxApi;
    /**
     * Starts true and is rewritten by screenReceiver on each screen on or off broadcast.
     */
    protected boolean screenOn = true;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private LoadingDialog progressDialog;
    /**
     * Created once and reused by showAlert, so a new error replaces the text of a visible alert
     * instead of opening a second one.
     */
    private MessageDialogBuilder alertDialog;
    /**
     * Overwritten by each requestData call; earlier requests still call back through the listener
     * object they were given.
     */
    private ApiResponseListener responseListener;
    /**
     * Holds only the dialog from the latest showCancelableTwoButtonDialog call, which onDestroy
     * dismisses.
     */
    private MessageDialogBuilder confirmDialog;
    /**
     * Static and rewritten from string resources by every initFields call; registerWeChat reads
     * wxAppId.
     */
    public static String wxAppId;
    public static String wxSecret;
    public static String wxTemplateId;

    @SuppressLint("HandlerLeak")
    public BaseActivity() {

        // For what 1000, arg1 holds the server errcode and obj the errmsg, as packed by
        // handleResponseError.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what != 1000) {

                    onMessageReceived(msg);

                } else {
                    // Error code 40052 shows the message and, once the button is pressed, opens
                    // PassWordLoginActivity and closes every activity tracked by App.
                    if (msg.arg1 == 40052) {
                        showAlert(String.valueOf(msg.obj), new DialogClickListener() {
                            @Override
                            public void onClick(int position, View parent) {
                                context.startActivity(new Intent(context, PassWordLoginActivity.class));
                                App.finishAll();
                            }
                        });
                    } else if (msg.arg1 == 40006) {
                        // Error code 40006 does the same, but appends a fixed re-login suffix to
                        // the server message.
                        showAlert(msg.obj + ",请重新登录", new DialogClickListener() {
                            @Override
                            public void onClick(int position, View parent) {
                                context.startActivity(new Intent(context, PassWordLoginActivity.class));
                                App.finishAll();
                            }
                        });
                    } else {

                        // Any other code gets a plain alert with no button action; when the
                        // response had no errmsg, optString gave an empty string and showAlert
                        // shows nothing.
                        showAlert(String.valueOf(msg.obj));

                    }


                }
            }
        };

    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // Puts the App account into the state bundle so onRestoreInstanceState can restore it when
        // the activity is recreated.
        super.onSaveInstanceState(outstate);
        App.saveAccountToBundle(outstate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        App.restoreAccountFromBundle(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so analytics sees each span the activity spends in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs right after the framework onCreate, ahead of any subclass code that follows its
        // super.onCreate call.
        ScreenAdapter.adaptScreen(this, App.getInstance());
        ActivityStackUtils.add(this);
        initFields();
    }

    /**
     * Alternative start that calls the framework onCreate directly: it skips screen adaptation and
     * ActivityStackUtils.add but still runs initFields.
     */
    protected void onCreateCompat(Bundle arg0) {
        super.onCreate(arg0);
        initFields();
    }

    /**
     * Must run once per instance, because it registers screenReceiver and onDestroy unregisters it
     * once. The wx strings load before registerWeChat because that call passes wxAppId.
     */
    private void initFields() {
        App.addActivity(this);
        this.className = getClass().getSimpleName();
        this.context = this;

        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        wxAppId = getString(R.string.wx_app_id);
        wxSecret = getString(R.string.wx_secret);
        wxTemplateId = getString(R.string.wx_templt_id);
        registerWeChat();
    }


    /**
     * Only this int overload is overridden. Status bar and back button are set up after inflation
     * because findViewById needs the layout, so layouts set through setContentView(View) get
     * neither.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBar();
        initBackButton();
    }

    public void initBackButton() {
        View backButton = this.findViewById(R.id.gobcak_iv);

        // Layouts without a gobcak_iv view are left without a back handler.
        if (backButton == null) {
            return;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The keyboard is hidden while the window is still attached, then the activity is
                // handed to App.finishSameClass.
                KeyboardUtils.hideKeyboard(BaseActivity.this);
                App.finishSameClass(BaseActivity.this);
            }
        });
    }



    public void registerWeChat() {
        // Creates the API once per process with the wxAppId of that moment, but registerApp runs
        // on every call.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId);
        }
        wxApi.registerApp(wxAppId);
    }

    public void initStatusBar() {
        // Turns light status-bar mode off, then applies the shared status bar style from
        // ActivityUtils.
        ActivityUtils.setStatusBarLightMode(this, false);
        ActivityUtils.applyStatusBar(this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        unregisterReceiver(screenReceiver);

        // Closes the progress dialog so it does not outlive the activity window.
        dismissProgress();

        if (this.handler != null) {
            // A null token removes every pending message, so a queued error alert from
            // handleResponseError never runs after destruction.
            this.handler.removeCallbacksAndMessages(null);
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        ActivityStackUtils.remove(this);

    }

    public void showProgress(boolean cancelable) {
        showProgress("", cancelable);
    }

    public void showProgress(String msg) {
        showProgress(msg, true);
    }

    public void showProgress(String msg, boolean cancelable) {

        // No dialog is attached to a closing window.
        if (this.isFinishing()) {
            return;
        }

        // The first call creates the dialog through LoadingDialog.show. A call while it shows only
        // shows it again and returns with the old message and flag: showProgress("Saving", true)
        // after showProgress(false) stays non-cancelable.
        if (this.progressDialog == null) {
            this.progressDialog = LoadingDialog.show(this.context);
        } else if (progressDialog.isShowing()) {
            this.progressDialog.show();
            VdsAgent.showDialog(this.progressDialog);
            return;
        }


        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.setMessage(msg);
        if (progressDialog == null) {
            return;
        }
        progressDialog.show();
        VdsAgent.showDialog(progressDialog);
        // The cancelable flag is applied only on this path, after the dialog is shown.
        progressDialog.setCancelable(cancelable);
    }

    public void dismissProgress() {
        // Does nothing when no dialog exists or it is hidden, so onDestroy and both request paths
        // can call it repeatedly.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }


    /**
     * Despite its name, this puts the string resource in the alert dialog; showToast2 is the toast
     * version.
     */
    public void showToast(int s) {
        showAlert(getString(s));
    }

    public void showAlert(String s) {
        showAlert(s, (DialogClickListener) null);
    }

    public void showAlert(String s, DialogClickListener clickHandler) {
        // Null or empty text is ignored and no alert appears.
        if (!TextUtils.isEmpty(s)) {

            if (alertDialog == null) {
                alertDialog = MessageDialogBuilder.create(context);
            }

            // Text and button handler are replaced on every call, but show runs only if the dialog
            // is hidden, so a second alert takes over a visible one.
            alertDialog.setMessage(null, s, Gravity.CENTER).setPositiveButton("确定", clickHandler);

            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    public void showToast2(int s) {
        String string = getString(s);

        // An empty resource string shows no toast.
        if (!TextUtils.isEmpty(string)) {

            CustomToast toast = CustomToast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    public static void showNetworkErrorToast(Context context) {
        // Static form for callers that hold only a Context; the instance form below uses the
        // context field.
        CustomToast toast = CustomToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    public void showNetworkErrorToast() {
        CustomToast toast = CustomToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    public void showConfirmDialog(String title, String msg, String okBtnTitle, final DialogClickListener okHandler) {
        // Builds a fresh one-button dialog on each call and keeps no reference to it.
        MessageDialogBuilder.create(context)
                .setMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(okBtnTitle, okHandler)
                .show();
    }

    public void showTwoButtonDialog(String title, String msg,
                                       String btnTitle1, DialogClickListener btnHandler1,
                                       String btnTitle2, DialogClickListener btnHandler2) {
        // Same with an added negative button; this dialog is not stored either.
        MessageDialogBuilder.create(context)
                .setMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(btnTitle1, btnHandler1).setNegativeButton(btnTitle2, btnHandler2).show();

    }

    public void showCancelableTwoButtonDialog(String title, String msg,
                                              String btnTitle1, DialogClickListener btnHandler1,
                                              String btnTitle2, DialogClickListener btnHandler2, boolean cancelable) {
        // Replaces confirmDialog, so only the newest of these dialogs is dismissed in onDestroy.
        confirmDialog = MessageDialogBuilder.create(context);
        confirmDialog.setMessage(title, msg, Gravity.CENTER)
                .setPositiveButton(btnTitle1, btnHandler1).setNegativeButton(btnTitle2, btnHandler2)
                .setCancelable(cancelable).show();

    }

    public void requestData(String url, Map<String, String> params) {

        // Request code defaults to 0; the next overload turns on both progress and listener.
        requestData(url, params, 0);

    }

    public void requestData(String url, Map<String, String> params, final int requestCode) {
        requestData(url, params, requestCode, true, true);
    }
    public void requestData(String url, Map<String, String> params, final int requestCode, String requestCode2) {
        // The String argument is not read; it only selects the variant whose network-error toast
        // uses fixed text instead of the network_error resource.
        requestData(url, params, requestCode, true, true, "");

    }
    public void requestData(String url, Map<String, String> params, final int requestCode, boolean hasProgress, boolean hasListener) {

        if (hasProgress) {
            // Progress from a request is always non-cancelable.
            showProgress(false);
        }

        // hasListener becomes dismissProgressAfter in the listener.
        this.responseListener = new ApiResponseListener(requestCode, hasListener);

        VolleyHttpUtil.postForm(url, params, this.responseListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.warn(className, error.getMessage());
                showToast2(R.string.network_error);
                dismissProgress();
                onRequestError(requestCode);
            }

        });


    }
    public void requestData(String url, Map<String, String> params, final int requestCode, boolean hasProgress, boolean hasListener,String requestCode2) {

        if (hasProgress) {
            showProgress(false);
        }

        this.responseListener = new ApiResponseListener(requestCode, hasListener);

        VolleyHttpUtil.postForm(url, params, this.responseListener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.warn(className, error.getMessage());
                // The one difference from the five-argument variant: fixed toast text shown
                // through the four-argument CustomToast.makeText.
                CustomToast toast = CustomToast.makeText(context, "无网络连接，请检查网络设置~", Toast.LENGTH_SHORT, "");
                toast.show();
                VdsAgent.showToast(toast);
                dismissProgress();
                onRequestError(requestCode);
            }

        });


    }


    /**
     * One instance per request, carrying its own request code so each response routes to the right
     * code after responseListener is replaced.
     */
    class ApiResponseListener implements Response.Listener<String> {
        private int requestCode;
        /**
         * When true, dismissProgress runs after every response. When false, only the error branch
         * dismisses, so after success or code 40051 the progress stays up until a subclass
         * dismisses it.
         */
        private boolean dismissProgressAfter;

        public ApiResponseListener(int requestCode, boolean hasListener) {
            this.requestCode = requestCode;
            this.dismissProgressAfter = hasListener;
        }

        @Override
        public void onResponse(String response) {
            handleResponseBody(response);
        }

        public void handleResponseBody(String response) {

            try {
                JSONObject json = new JSONObject(response);

                // A body without errcode yields -1 and takes the error path, so
                // {"errmsg":"expired"} reaches handleResponseError(requestCode, -1, "expired") and
                // shows that alert.
                int errcode = json.optInt("errcode", -1);
                String errmsg = json.optString("errmsg");
                // The envelope is read from the raw body; URL decoding happens only later, inside
                // handleResponse.
                if (errcode == 0) {
                    handleResponse(response, requestCode);
                }
                else if (40051==errcode){
                    // The session id goes to the shouldIntercept hook, and its result is not used
                    // here.
                    shouldIntercept(App.getAccount(context).getSessionid());
                }
                else {
                    dismissProgress();
                    handleResponseError(requestCode, errcode, errmsg);

                }
            } catch (Exception ex) {
                // Reached for unparsable bodies and for any exception thrown from handleResponse
                // or subclass hooks; the error is logged and the unknown_json alert shown.
                LogUtil.error(className, ex.getMessage());
                showToast(R.string.unknown_json);

            }

            // Runs after every branch, the catch included.
            if (dismissProgressAfter) {
                dismissProgress();
            }
        }
    }

    protected void handleResponseError(int requestCode, int errCode, String errMsg) {
        // Posted rather than shown directly: handleErrorCode below runs at once while the alert
        // waits in the queue, and onDestroy drops the alert if it comes first.
        Message msg = handler.obtainMessage(1000, errMsg);
        msg.arg1 = errCode;
        msg.sendToTarget();
        this.handleErrorCode(requestCode, errCode);
    }

    protected void handleErrorCode(int requestCode, int errCode) {
        // The default drops errCode and forwards only requestCode to onErrorCode; override this to
        // act on the code.
        onErrorCode(requestCode);
    }

    protected void handleResponse(String response, int requestCode) throws Exception {
        handleResponse(response, requestCode, null);
    }

    protected void handleResponse(String response, int requestCode, Object tag) throws Exception {

        try {
            // The whole body is URL-decoded as UTF-8 before parsing, so "a%20b" becomes "a b" and
            // "+" becomes a space; if decoding fails the trace is printed and the raw body is
            // used.
            response = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.info(className, "response URLDecoder.decode:" + response);

        // Without a tag, parse errors are caught and printed here; with a tag, a JSONException
        // reaches the catch in handleResponseBody and shows the unknown_json alert.
        if (tag == null) {

            try {
                handleJsonResponse(new JSONObject(response), requestCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            onJsonResponse(new JSONObject(response), requestCode, tag);
        }

    }

    protected void handleJsonResponse(JSONObject json, int requestCode) {
        // Override point ahead of onJsonResponse; the default passes a null tag.
        onJsonResponse(json, requestCode, null);
    }

    /**
     * Empty hooks: onRequestError follows network failures, onMessageReceived gets handler
     * messages other than 1000, onJsonResponse gets code-0 bodies and onErrorCode other error
     * codes.
     */
    protected void onRequestError(int requestCode) {

    }

    protected void onMessageReceived(Message msg) {

    }

    protected void onJsonResponse(JSONObject json, int requestCode, Object tag) {

    }

    protected void onErrorCode(int requestCode) {
    }


    /**
     * Called only for errcode 40051 with the account session id; the caller ignores the result,
     * and the default returns false.
     */
    public boolean shouldIntercept(String nextActionName) {
        return false;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Any action other than SCREEN_ON sets false; only the two registered actions reach
            // this receiver.
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? true : false;
        }
    };


    /**
     * True adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, false clears both; the fullscreen bit
     * is changed on the attributes object, which is written back with setAttributes.
     */
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


}
