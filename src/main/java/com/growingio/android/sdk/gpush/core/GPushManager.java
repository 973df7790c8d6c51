/*
 * Keeps the app's push registration state and, when a scanned link asks for a push test, uploads
 * this device's push channel and token to the backend. A single instance subscribes itself to the
 * event bus when created, and a ValidUrlEvent is routed through do$Action to
 * onValidSchemaUrlIntent on the main thread. initPush must run before an upload, because it sets
 * the context and initializes DataHelper, which supplies the stored channel and token. Failures
 * are reported as ScanErrorMessage error codes rather than exceptions.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.common.scan.ScanErrorMessage;
import com.growingio.android.sdk.gpush.core.config.DefaultPushConfig;
import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.core.entity.PushTestInfo;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.register.IPushRegister;
import com.growingio.android.sdk.gpush.core.register.PushRegisterFactory;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.SubscriberMethod;
import com.growingio.eventcenter.bus.ThreadMode;
import com.growingio.eventcenter.bus.meta.Subscriber;

import java.util.List;
import java.util.Map;

/**
 * 获取进行push test所需信息，将deviceToken和channel上传到后台用于进行推送测试
 */
public final class GPushManager implements Subscriber {

    private static final String TAG = "GPushManager";
    private static final int EXPIRED_CODE = 422; //authToken过期的状态码为422

    private volatile boolean mIsRegistered = false;//标记是否已经调用注册
    private volatile boolean mIsInit = false;
    private Context mContext;
    private GPushConfig mPushConfig;
    /**
     * Created on the first registerPush and kept after unRegister, so a later registerPush reuses
     * the same object.
     */
    private volatile IPushRegister mPushRegister;

    /**
     * Registering here means the event subscription exists from the first getInstance call, before
     * any init or register.
     */
    private GPushManager() {
        EventBus.getDefault().register(this);
    }

    public static GPushManager getInstance() {
        return SingleInstance.INSTANCE;
    }

    /**
     * A null config falls back to DefaultPushConfig; otherwise the stored value is
     * pushConfig.clone() rather than the caller's object.
     */
    void initPush(Context context, GPushConfig pushConfig) {
        mContext = context;
        if (pushConfig == null) {
            mPushConfig = new DefaultPushConfig();
        } else {
            mPushConfig = pushConfig.clone();
        }
        // DataHelper.init runs only on the first call, but mContext and mPushConfig are still
        // replaced on every call.
        if (!mIsInit) {
            DataHelper.init(context);
            mIsInit = true;
        }
    }

    void registerPush(Context context, GPushConfig pushConfig) {
        // A second call while registered is logged and ignored, including its new config, so
        // unRegister must run before registering again.
        if (mIsRegistered) {
            Logger.e(TAG, "GPush is already registered, please don't register again");
            return;
        }
        // Set before initPush and the register call, so the flag stays true even if either of
        // those steps throws.
        mIsRegistered = true;
        initPush(context, pushConfig);
        if (mPushRegister == null) {
            // The factory picks the register from the given context; the first registration passes
            // the application context, while later ones pass the caller's context as is.
            IPushRegister pushRegister = PushRegisterFactory.createPushRegister(context);
            pushRegister.registerPush(context.getApplicationContext());
            mPushRegister = pushRegister;
        } else {
            mPushRegister.registerPush(context);
        }
    }

    /**
     * Asks the register to unregister and then clears the flag; the register object itself is kept
     * for reuse.
     */
    void unRegister() {
        if (!mIsRegistered) {
            Logger.e(TAG, "GPush is not registered");
            return;
        }
        if (mPushRegister != null) {
            mPushRegister.unregisterPush();
        }
        mIsRegistered = false;
    }

    public GPushConfig getPushConfig() {
        return mPushConfig;
    }

    /**
     * 上传项目相关信息，用于后台进行推送测试
     */
    private void uploadPushTestInfo(String projectId, String productId, String authToken, final String schemaUserId) {
        // Both values come from DataHelper; if either is empty nothing is sent and no scan error
        // is set, unlike the other failure paths.
        String channel = DataHelper.getPushChannel();
        String deviceToken = DataHelper.getPushToken();
        if (TextUtils.isEmpty(channel) || TextUtils.isEmpty(deviceToken)) {
            Logger.e(TAG, "pushChannel or pushToken is NULL");
            return;
        }

        PackageInfo pkgInfo = SystemUtil.getPackageInfo(mContext);
        // Missing package info leaves appVersion as an empty string instead of failing the upload.
        String appVersion = pkgInfo != null ? pkgInfo.versionName : "";

        // The brand field joins Build.BRAND and Build.MODEL with a space, and the device id comes
        // from the core SDK's UUID factory.
        PushTestInfo info = new PushTestInfo.Builder()
                .setAuthToken(authToken)
                .setUserId(schemaUserId)
                .setAppVersion(appVersion)
                .setSdkVersion(GrowingPush.sdkVersion())
                .setBrand(Build.BRAND + " " + Build.MODEL)
                .setChannelName(channel)
                .setRegId(deviceToken)
                .setDeviceId(CoreInitialize.deviceUUIDFactory().getDeviceId())
                .setProductId(productId)
                .build();

        // Both outcomes are shown to the user as a toast; on failure the HTTP code picks the scan
        // error, so EXPIRED_CODE gives -1006 and any other code gives -1007.
        HttpClient.uploadPushTestInfo(projectId, info, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void o, Map<String, List<String>> map) {
                Logger.d(TAG, "Upload push test info successfully");
                Toast.makeText(mContext, "上传推送测试设备信息成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "Upload push test info failed, errorCode = " + errorCode);
                Toast.makeText(mContext, "上传推送测试设备信息失败，请重试", Toast.LENGTH_SHORT).show();

                if (errorCode == EXPIRED_CODE) {
                    ScanErrorMessage.setRegisterError(-1006);
                } else {
                    ScanErrorMessage.setRegisterError(-1007);
                }
            }
        });
    }

    /**
     * Accepts only URIs whose scheme starts with "growing." and whose gtouchType query value is
     * exactly uploadPushTest; anything else is logged and ignored without touching
     * ScanErrorMessage.
     */
    private void onValidSchemaUrlIntent(ValidUrlEvent event) {
        if (event == null || event.data == null || event.data.getScheme() == null) {
            Logger.d(TAG, "Not found growing touch url scheme");
            return;
        }
        if (!event.data.getScheme().startsWith("growing.")) {
            Logger.d(TAG, "Not found growing touch url scheme");
            return;
        }

        final Uri uri = event.data;
        if (!("uploadPushTest").equals(uri.getQueryParameter("gtouchType"))) {
            Logger.d(TAG, "Not found growing push url scheme"); //当前的url不是二维码扫描出来的
            return;
        }

        // Error state is cleared only once the link is known to be a push-test request, so an
        // unrelated link leaves an earlier error in place.
        ScanErrorMessage.resetState();
        final String authToken = uri.getQueryParameter("authToken");
        final String schemaUserId = uri.getQueryParameter("userId");
        final String productId = uri.getQueryParameter("productId");
        final String projectId = uri.getQueryParameter("projectId");

        // Parameters are checked in the order authToken, userId, projectId, productId, and only
        // the first missing one is reported; a link lacking both userId and productId reports
        // userId.
        if (TextUtils.isEmpty(authToken)) {
            setScanErrorMessage("authToken");
            return;
        }
        if (TextUtils.isEmpty(schemaUserId)) {
            setScanErrorMessage("userId");
            return;
        }
        if (TextUtils.isEmpty(projectId)) {
            setScanErrorMessage("projectId");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            setScanErrorMessage("productId");
            return;
        }

        // When a token is already stored, the upload starts at once on this thread, which is the
        // main thread under the subscriber's ThreadMode.MAIN.
        if (alreadyExistPushToken()) { //已经有DeviceToken
            uploadPushTestInfo(projectId, productId, authToken, schemaUserId);
        } else {
            //轮询等待DeviceToken，最多10次
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The condition is tested with times from 0 to 10 and fails at 10, giving ten
                    // passes with an 800 ms sleep before each check, so the wait lasts about 8
                    // seconds.
                    int times = 0;
                    while (times++ < 10) {
                        SystemClock.sleep(800);
                        // Exits early without recording another error once
                        // ScanErrorMessage.getState() reports true.
                        if (ScanErrorMessage.getState()) {
                            Logger.d(TAG, "already show error dialog");
                            return;
                        }
                        if (alreadyExistPushToken()) {
                            uploadPushTestInfo(projectId, productId, authToken, schemaUserId);
                            break;
                        }
                    }
                    // A break happens only when a token is present, so this re-check records
                    // nothing after a successful upload and records -1008 after a timeout.
                    if (!alreadyExistPushToken()) {
                        ScanErrorMessage.setRegisterError(-1008);
                    }
                }
            }).start();
            //在UI线程再检查一次是否调用过注册
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The Handler is bound to the looper of the thread running
                    // onValidSchemaUrlIntent, so this check runs on a later pass of that loop; if
                    // registerPush was never called, -1008 is recorded without waiting for the
                    // poll to finish.
                    if (!alreadyExistPushToken() && !mIsRegistered) {
                        Logger.d(TAG, "never call registerPush");
                        ScanErrorMessage.setRegisterError(-1008);
                    }
                }
            });
        }
    }

    /**
     * Mirrors the guard at the start of uploadPushTestInfo and returns true only when both channel
     * and token are non-empty.
     */
    private boolean alreadyExistPushToken() {
        String channel = DataHelper.getPushChannel();
        String deviceToken = DataHelper.getPushToken();
        return !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(deviceToken);
    }

    /**
     * Logs the missing parameter and records error -1005 with a user-facing message that names it.
     */
    private void setScanErrorMessage(String paramName) {
        Logger.e(TAG, "Not found growing touch " + paramName + " param");
        ScanErrorMessage.setRegisterError(-1005,
                "二维码携带信息缺少字段" + paramName + "，请尝试重新生成二维码并扫码");
    }

    @Override
    public void do$Action(String action, Object event) {
        // The action string must match the key declared in get$SubscriberMethods character for
        // character; any other action is logged and dropped.
        if (action.equals("#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent")) {
            onValidSchemaUrlIntent((ValidUrlEvent) event);
        } else {
            Logger.e(TAG, "No such method to delegate");
        }
    }

    @Override
    public SubscriberMethod[] get$SubscriberMethods() {
        // Declares the one subscription: ValidUrlEvent, delivered on the main thread under the key
        // that do$Action compares against.
        SubscriberMethod[] subscriberMethods = new SubscriberMethod[]{
                new SubscriberMethod("onValidSchemaUrlIntent",
                        ValidUrlEvent.class,
                        "#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent",
                        ThreadMode.MAIN, 0, false)
        };
        return subscriberMethods;
    }

    /**
     * INSTANCE is created, together with the constructor's EventBus registration, the first time
     * getInstance reads it.
     */
    private static class SingleInstance {
        private static final GPushManager INSTANCE = new GPushManager();
    }

}
