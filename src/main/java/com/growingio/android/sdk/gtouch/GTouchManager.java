/*
 * Runs the in-app popup feature as a process-wide singleton. startWithConfig wires
 * activity-lifecycle, network and user-change listeners, then fetches the event configuration and
 * feeds it to a track-event pipeline that decides when popups appear. A successful fetch schedules
 * a refresh 30 minutes later through messages on a main-looper handler. A failed fetch is retried
 * after 10 s and again after 60 s before tracking is shut off. App-open, custom and people events
 * arrive through lifecycle callbacks and the event bus, pass the gates in track, and reach the
 * pipeline, while a scanned preview URL swaps in a preview pipeline fed a one-off configuration.
 */
package com.growingio.android.sdk.gtouch;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.CustomEvent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.collection.OnConfigChangeListener;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.http.HttpRequestTask;
import com.growingio.android.sdk.common.http.NetworkReachability;
import com.growingio.android.sdk.common.log.DebugLogger;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.common.monitor.MonitorManager;
import com.growingio.android.sdk.common.scan.ScanErrorMessage;
import com.growingio.android.sdk.gpush.core.GrowingPush;
import com.growingio.android.sdk.gpush.core.config.GPushConfig;
import com.growingio.android.sdk.gpush.core.event.EventUploader;
import com.growingio.android.sdk.gpush.core.event.VisitorVarEvent;
import com.growingio.android.sdk.gtouch.config.DefaultTouchConfig;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.data.DataHelper;
import com.growingio.android.sdk.gtouch.data.entity.AbTest;
import com.growingio.android.sdk.gtouch.data.entity.IdMappings;
import com.growingio.android.sdk.gtouch.data.entity.PopupWindowEvent;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;
import com.growingio.android.sdk.gtouch.event.PreviewTackEventPipeline;
import com.growingio.android.sdk.gtouch.event.TackEventPipeline;
import com.growingio.android.sdk.gtouch.event.TrackEvent;
import com.growingio.android.sdk.gtouch.http.HttpClient;
import com.growingio.android.sdk.gtouch.utils.DebugTrackHelper;
import com.growingio.android.sdk.gtouch.utils.TimeUtil;
import com.growingio.android.sdk.gtouch.widget.webview.CacheWebViewClient;
import com.growingio.android.sdk.models.PeopleEvent;
import com.growingio.android.sdk.models.VPAEvent;
import com.growingio.android.sdk.painter.Painter;
import com.growingio.eventcenter.bus.EventBus;
import com.growingio.eventcenter.bus.SubscriberMethod;
import com.growingio.eventcenter.bus.ThreadMode;
import com.growingio.eventcenter.bus.meta.Subscriber;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Subscriber so the event bus finds its two handlers through get$SubscriberMethods and
 * invokes them through do$Action by signature string.
 */
public class GTouchManager implements Subscriber {

    private static final String TAG = "GTouchManager";

    /**
     * Message code for a retry after a failed fetch, sent only by retryLoadTouchEventConfig.
     */
    private static final int LOAD_TOUCH_EVENT_CONFIG = 1;
    /**
     * Message code for the periodic refresh, which also resets the retry counter before loading.
     */
    private static final int UPDATE_TOUCH_EVENT_CONFIG = 2;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so a successful fetch schedules the next refresh 30 minutes
     * later.
     */
    private static final long UPDATE_CYCLE_TIME = 30 * 60 * 1000L;

    /**
     * Subdirectory under the app cache directory that holds the web view cache.
     */
    private static final String GTOUCH_CACHE = "gtouch";

    // 是否已经初始化
    private boolean mIsStared = false;
    // 是否配置拉取失败
    private boolean mIsServerError = false;
    // 是否初始化失败
    private boolean mIsInitError = false;
    // 是否是预览模式
    private boolean mIsPreviewMode = false;

    private Context mContext;
    private Handler mUiHandler;

    /**
     * Default configuration until startWithConfig replaces it with a clone; the enable and disable
     * methods below mutate whichever instance this field holds.
     */
    private volatile GTouchConfig mTouchConfig = new DefaultTouchConfig();

    // 配置拉去失败重试计数
    private int mRetryLoadTouchEventConfigCount = 0;
    // 配置拉取任务
    private HttpRequestTask mRequestTouchEventConfigTask = null;
    // 记录配置
    private TouchEventConfig mTouchEventConfig = null;
    // 请求出错
    private int mRequestTouchEventConfigErrorCode = 0;
    /**
     * Callers of getTouchEventConfig that arrived before the first fetch finished;
     * dispatchTouchEventConfig or dispatchTouchEventConfigError drains the list.
     */
    private List<DataCallback<TouchEventConfig>> mRequestTouchEventConfigCall = new ArrayList<>();

    /**
     * Replaced by a PreviewTackEventPipeline once preview mode starts, so code must read this
     * field each time rather than keep a reference.
     */
    private TackEventPipeline mTackEventPipeline = new TackEventPipeline();

    /**
     * The holder class creates the instance on first access, relying on class initialization for
     * one-time construction.
     */
    public static GTouchManager getInstance() {
        return SingleInstance.INSTANCE;
    }

    private GTouchManager() {
    }

    private static final String MONITOR_DSN = "https://YOUR_SENTRY_KEY@sentry.example/4";

    /**
     * Startup order matters: the lifecycle listener and configuration come first, and the handler
     * must exist before loadTouchEventConfig because its callbacks post delayed messages on it.
     */
    void startWithConfig(Context context, GTouchConfig config) {
        if (mIsStared) {
            Logger.e(TAG, "GrowingTouch is already running, please don't start again");
            /* 不允许重复初始化 */
            return;
        }
        Logger.e(TAG, "Thank you very much for using GrowingIO Touch. SDK version " + GTouchSdk.getVersionName());
        // Set before the null-context check, so a call with a null context still blocks every
        // later start and leaves the manager without a context or handler.
        mIsStared = true;
        if (context == null) {
            return;
        }
        // Keeps the application context so the singleton holds no Activity;
        // listenActivityLifecycle also casts this context to Application.
        mContext = context.getApplicationContext();
        listenActivityLifecycle(mContext);
        if (config != null) {
            // Cloned so later changes to the caller's object do not reach the manager;
            // enableEventPopup and the push toggles change only the clone.
            mTouchConfig = config.clone();
        }
        if (mTouchConfig.isDebugEnable()) {
            Logger.setLogger(new DebugLogger());
        }
        DebugTrackHelper.initStage(mTouchConfig);
        if (mTouchConfig.isUploadExceptionEnable()) {
            initMonitor(mContext);
        }

        // createDefaultCacheDir resolves the application context itself, so passing the raw
        // context here is equivalent.
        CacheWebViewClient.setCache(createDefaultCacheDir(context));
        DataHelper.init(mContext);
        // 启动 Work 线程
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        // The handler runs on the main looper, so scheduled loads and getTouchEventConfig
        // callbacks execute on the UI thread.
        mUiHandler = new UiWorkHandler();
        loadTouchEventConfig();
        // The connectivity receiver is registered only when the device is offline at start, so it
        // can trigger the first fetch once a connection appears.
        if (!NetworkReachability.isNetworkConnected(mContext)) {
            /* 网络不可用监听 */
            listenNetworkState();
        }
        /* 用户切换监听 */
        listenUserIdChanged();
        // With push enabled the push SDK is registered; otherwise it is only initialized with the
        // same hosts, and registerPush() can register it later.
        if (mTouchConfig.isPushEnable()) {
            /* 初始化下推SDK */
            registerPush(mContext);
        } else {
            initPush(mContext);
        }
        Painter.initialize(context);
        /* 注册事件总线 */
        EventBus.getDefault().register(this);
    }

    /**
     * mkdirs' result is ignored, so the returned directory may still not exist if creation fails.
     */
    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), GTOUCH_CACHE);
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * 方便应用层无需的关闭或开启推送
     */
    void registerPush() {
        // Does nothing when push is already enabled, so repeated calls register only once.
        if (!mTouchConfig.isPushEnable()) {
            mTouchConfig.setPushEnable(true);
            registerPush(mContext);
        }
    }

    void unRegisterPush() {
        // Mirrors registerPush(): unregisters only when currently enabled and clears the flag
        // first.
        if (mTouchConfig.isPushEnable()) {
            mTouchConfig.setPushEnable(false);
            GrowingPush.unRegisterPush();
        }
    }

    private void initPush(Context context) {
        GrowingPush.initPush(context,
                new GPushConfig().setMessageHost(mTouchConfig.getMessageHost())
                        .setTrackHost(mTouchConfig.getTrackHost()));
    }

    private void registerPush(Context context) {
        GrowingPush.registerPush(context,
                new GPushConfig().setMessageHost(mTouchConfig.getMessageHost())
                        .setTrackHost(mTouchConfig.getTrackHost()));
    }

    private void initMonitor(Context context) {
        MonitorManager.register(context);
    }

    /**
     * 切换用户后，重新拉取配置
     */
    private void listenUserIdChanged() {
        // A user change refetches the configuration only when DataHelper reports a new user, and
        // then clears stored people variables so the previous user's attributes stop feeding popup
        // rules.
        CoreInitialize.config().setConfigChangeListener(new OnConfigChangeListener() {
            @Override
            public void onUserIdChanged(String userId) {
                Logger.d(TAG, "Changed user is " + userId);
                if (DataHelper.isNewUser()) {
                    loadTouchEventConfig();
                    DataHelper.removePeopleVariable();
                }
            }
        });
    }

    /**
     * 监听网络变化
     */
    private void listenNetworkState() {
        // Listens for CONNECTIVITY_ACTION broadcasts; NetworkChangeReceiver decides whether a
        // reload is needed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * 获取 App Context
     *
     * @return context
     */
    public Context getAppContext() {
        return mContext;
    }

    /* GTouch 配置 */
    public GTouchConfig getTouchConfig() {
        return mTouchConfig;
    }

    /**
     * 如果是Preview模式, 此方法不会拉取配置，只有预览配置
     */
    private void loadTouchEventConfig() {
        // Preview mode never fetches the normal configuration, so refreshes and retries scheduled
        // before preview started become no-ops.
        if (mIsPreviewMode) {
            // 如果是Preview模式, 此方法不会拉取配置，只有预览配置。
            return;
        }
        Logger.d(TAG, "Loading touch event config...");
        // Cancels any in-flight request so only one fetch is outstanding and a stale response
        // cannot overwrite a newer one.
        if (mRequestTouchEventConfigTask != null) {
            mRequestTouchEventConfigTask.cancel();
        }
        mRequestTouchEventConfigTask = HttpClient
                .getTouchEventConfig(new DataCallback<TouchEventConfig>() {
                    @Override
                    public void onSuccess(TouchEventConfig result,
                                          Map<String, List<String>> header) {
                        // Preview mode may have started while this request was in flight; the
                        // result is dropped so it cannot replace the preview pipeline's
                        // configuration.
                        if (mIsPreviewMode) {
                            return;
                        }
                        // A null result counts as a failure for retrying, but waiting callers are
                        // not notified here.
                        if (result == null) {
                            Logger.e(TAG, "Touch event loadTouchEventConfig: result is NULL");
                            retryLoadTouchEventConfig();
                            return;
                        }
                        // Runs first because it removes control-group popups from the result
                        // before the pipeline, web view cache and waiting callers see it.
                        disposeAbTest(result);
                        DebugTrackHelper.parseDataStage(result);
                        Logger.d(TAG, "Loading touch event config success result is " + result.toString());
                        // Clears the server-error flag; the retry counter is reset only by the
                        // periodic refresh message.
                        mIsServerError = false;
                        mTouchEventConfig = result;
                        saveServerTime(header);
                        mTackEventPipeline.updateTouchEventConfig(result);
                        // The pipeline starts once, and only when popups are enabled; later
                        // refreshes just update its configuration.
                        if (mTouchConfig.isEventPopupEnable() && !mTackEventPipeline.isStarted()) {
                            mTackEventPipeline.start();
                        }
                        saveIdMappings(result.getIdMappings());
                        loadCache(result);
                        /* 每间隔一定时间拉取新的配置文件 */
                        mUiHandler.sendEmptyMessageDelayed(UPDATE_TOUCH_EVENT_CONFIG, UPDATE_CYCLE_TIME);

                        // Waiting callers receive the same filtered configuration that the
                        // pipeline got.
                        dispatchTouchEventConfig(result);
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        Logger.e(TAG, "Touch event loadTouchEventConfig: onFailed, errorCode is " + errorCode);
                        // Stored so getTouchEventConfig can report it to callers arriving after
                        // the first failure.
                        mRequestTouchEventConfigErrorCode = errorCode;
                        dispatchTouchEventConfigError(errorCode);
                        retryLoadTouchEventConfig();
                    }
                });
    }

    /**
     * Collects each popup's A/B dimension and symbol into one JSON object, removes control-group
     * popups, then sets and uploads the result as visitor variables. Example: popup A with
     * dimension "d1", symbol "x", not control, and popup B with "d2", "y", control give
     * {"d1":"x","d2":"y"}; B is removed and only A remains. A repeated dimension keeps the last
     * symbol.
     */
    private void disposeAbTest(TouchEventConfig result) {
        List<PopupWindowEvent> popupWindowEvents = result.getPopupWindows();
        if (popupWindowEvents == null || popupWindowEvents.isEmpty()) {
            return;
        }
        Iterator<PopupWindowEvent> iterator = popupWindowEvents.iterator();
        boolean hasAbTest = false;
        JSONObject abTestJSON = new JSONObject();
        while (iterator.hasNext()) {
            PopupWindowEvent next = iterator.next();
            AbTest abTest = next.getAbTest();
            if (abTest == null) {
                continue;
            }
            try {
                // JSONObject.put throws for a null name, in which case this popup adds no key and
                // does not set hasAbTest; it is still removed below if it is a control group.
                abTestJSON.put(abTest.getDimension(), abTest.getSymbol());
                hasAbTest = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (abTest.isCtrlGroup()) {
                // Removes from the list returned by getPopupWindows, so the change is visible
                // through result afterwards.
                iterator.remove();
            }
        }
        // With no A/B data nothing is set or uploaded.
        if (!hasAbTest) {
            return;
        }
        GrowingIO.getInstance().setVisitor(abTestJSON);
        // 立即上传ABTest 相关的用户属性
        VisitorVarEvent visitorVarEvent = new VisitorVarEvent.EventBuilder()
                .setVisitorVariable(abTestJSON)
                .build();
        // Uploaded immediately instead of waiting for normal batching, so the A/B attributes are
        // recorded at once.
        EventUploader.uploadEventImmediately(visitorVarEvent);
    }

    private void dispatchTouchEventConfig(TouchEventConfig result) {
        if (mRequestTouchEventConfigCall.isEmpty()) {
            return;
        }
        // Walks backwards while removing so each callback runs once and the list ends empty;
        // callers are served in reverse order of arrival.
        for (int i = mRequestTouchEventConfigCall.size() - 1; i >= 0; i--) {
            mRequestTouchEventConfigCall.remove(i).onSuccess(result, new HashMap<String, List<String>>());
        }
    }

    private void dispatchTouchEventConfigError(int errorCode) {
        if (mRequestTouchEventConfigCall.isEmpty()) {
            return;
        }
        for (int i = mRequestTouchEventConfigCall.size() - 1; i >= 0; i--) {
            mRequestTouchEventConfigCall.remove(i).onFailed(errorCode);
        }
    }

    /**
     * 获取 GTouch 配置
     *
     * @param callback 回调
     */
    public void getTouchEventConfig(final DataCallback<TouchEventConfig> callback) {
        // A null callback is ignored, since nothing could receive the result.
        if (callback == null) {
            return;
        }
        // Posted to mUiHandler, so it must follow startWithConfig; the decision runs on the main
        // looper against the current state.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cached configuration is returned at once; with no failures yet the callback
                // waits for the pending fetch; after any failure it fails with the last error
                // code, even while a retry is still scheduled.
                if (mTouchEventConfig != null) {
                    callback.onSuccess(mTouchEventConfig, new HashMap<String, List<String>>());
                } else if (mRetryLoadTouchEventConfigCount == 0) {
                    mRequestTouchEventConfigCall.add(callback);
                } else {
                    callback.onFailed(mRequestTouchEventConfigErrorCode);
                }
            }
        });
    }

    /**
     * Takes the first value of the X-Date response header as a number; for a header value "12345",
     * setServerCurrentTime receives 12345L. A missing header changes nothing, and a non-numeric
     * value is logged and ignored.
     */
    private void saveServerTime(Map<String, List<String>> header) {
        if (header == null) {
            return;
        }
        List<String> data = header.get("X-Date");
        if (data == null || data.isEmpty()) {
            return;
        }
        try {
            TimeUtil.setServerCurrentTime(Long.parseLong(data.get(0)));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 预览模式
     *
     * @param messageId 连接唯一标示
     * @param msgType   二维码类型
     */
    private void startPreviewMode(String messageId, String msgType) {
        // Switches into preview mode: cancels the normal fetch, empties the current pipeline's
        // configuration, clears the preview cache, then fetches the preview configuration named by
        // the scanned code.
        Logger.e(TAG, "Start preview mode, message is " + messageId + ", msgType is " + msgType);
        // Set before cancelling, so a normal fetch that still completes sees the flag and discards
        // its result.
        mIsPreviewMode = true;
        if (mRequestTouchEventConfigTask != null) {
            mRequestTouchEventConfigTask.cancel();
        }
        mTackEventPipeline.updateTouchEventConfig(null);
        DataHelper.clearPreviewCache();
        HttpClient.getPreviewTouchEventConfig(messageId, msgType, new DataCallback<TouchEventConfig>() {
            @Override
            public void onSuccess(TouchEventConfig result, Map<String, List<String>> header) {
                // On a null or empty preview result, the old pipeline stays configured with null,
                // so no popups fire.
                if (result == null) {
                    Logger.e(TAG, "Preview mode touch event config is NULL");
                    return;
                }
                Logger.d(TAG, "Preview mode touch event config is " + result.toString());
                List<PopupWindowEvent> eventPopupConfigs = result.getPopupWindows();
                if (eventPopupConfigs == null || eventPopupConfigs.isEmpty()) {
                    Logger.e(TAG, "Preview mode touch event config PopupWindows is NULL");
                    return;
                }
                /* 设置预览模式下需要做的操作 */
                DataHelper.setPreviewMode();
                // Only the first popup's rule is used to build the event that decides whether to
                // replay or synthesize a trigger.
                PopupWindowEvent previewConfig = eventPopupConfigs.get(0);
                // The deadline is the current measuring time plus the popup show timeout, matching
                // how trackSystemEvent builds events.
                TrackEvent previewEvent = new TrackEvent(previewConfig.getRule().getAction(),
                        previewConfig.getRule().getType(), null,
                        TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout());
                // Checked on the old pipeline before it is stopped, since the waiting events are
                // held there.
                boolean isExistWaitingTrackEvent = mTackEventPipeline.hasTrackEvent(previewEvent);
                mTackEventPipeline.stop();
                // The preview pipeline replaces the normal one for the rest of the process,
                // because nothing in this class clears mIsPreviewMode.
                mTackEventPipeline = new PreviewTackEventPipeline();
                mTackEventPipeline.updateTouchEventConfig(result);
                if (mTouchConfig.isEventPopupEnable() && !mTackEventPipeline.isStarted()) {
                    mTackEventPipeline.start();
                }
                // Replays the matching waiting event so a trigger that already happened still
                // shows the preview popup.
                if (isExistWaitingTrackEvent) {
                    mTackEventPipeline.trackEvent(previewEvent);
                }
                /* 如果预览条件存在 appOpen 事件，又没有等待的事件，则触发一个appOpen */
                if ("system".equals(previewEvent.getType())
                        && "appOpen".equals(previewEvent.getAction())
                        && !isExistWaitingTrackEvent) {
                    trackSystemEvent("appOpen");
                }
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "Preview mode touch event config onFailed, errorCode is " + errorCode);
                // -1002 is recorded for a failed preview fetch; -1001 is used for missing scan
                // parameters.
                ScanErrorMessage.setPreviewError(-1002);
            }
        });
    }

    /**
     * 是否正在展示 Popup
     *
     * @return boolean
     */
    boolean isEventPopupShowing() {
        return mTackEventPipeline.isEventPopupShowing();
    }


    /**
     * When true, track drops every event, just like a server error.
     */
    public void setInitError(boolean initError) {
        mIsInitError = initError;
    }

    /**
     * 初始化缓存 WebView
     *
     * @param result 拉取到的配置
     */
    private void loadCache(TouchEventConfig result) {
        // Collects each popup's non-empty content into a set, so repeated contents are preloaded
        // into the web view cache once.
        List<PopupWindowEvent> popupWindowEvents = result.getPopupWindows();
        if (popupWindowEvents == null || popupWindowEvents.isEmpty()) {
            return;
        }
        Set<String> urls = new HashSet<>();
        for (PopupWindowEvent item : popupWindowEvents) {
            String content = item.getContent();
            if (!TextUtils.isEmpty(content)) {
                urls.add(content);
            }
        }
        CacheWebViewClient.loadWebViewCache(urls);
    }

    /**
     * Absent mappings leave the previously saved ones unchanged.
     */
    private void saveIdMappings(IdMappings data) {
        if (data == null) {
            return;
        }
        DataHelper.saveIdMappings(data);
    }

    /**
     * 如果拉取配置失败，10s 后重试，仍然失败，1分钟后重试。如果再次失败，则不再重试
     */
    private void retryLoadTouchEventConfig() {
        // Counter 0 schedules a retry in 10 s and becomes 1; counter 1 schedules one in 60 s and
        // becomes 2; a failure at counter 2 marks a server error, so three failed fetches stop
        // retrying until the next refresh resets the counter.
        if (mRetryLoadTouchEventConfigCount >= 2) {
            Logger.e(TAG, "GTouch Server is ERROR!");
            /* 后台拉去配置文件失败三次之后，暂停所有业务 */
            mIsServerError = true;
            // Waiting events are dropped and track refuses new ones while mIsServerError is set;
            // the next successful fetch clears the flag.
            mTackEventPipeline.clearAllTrackEvents();
            return;
        }
        // 第一次失败，10s 后重试
        if (mRetryLoadTouchEventConfigCount == 0) {
            mUiHandler.sendEmptyMessageDelayed(LOAD_TOUCH_EVENT_CONFIG, 10 * 1000L);
        }
        // 第二次失败，60s 后重试
        else if (mRetryLoadTouchEventConfigCount == 1) {
            mUiHandler.sendEmptyMessageDelayed(LOAD_TOUCH_EVENT_CONFIG, 60 * 1000L);
        }
        mRetryLoadTouchEventConfigCount++;
    }

    /**
     * 监听 App 打开事件
     *
     * @param context context
     */
    private void listenActivityLifecycle(Context context) {
        // The cast requires the application context to be an Application instance.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts started minus stopped activities; a start at 0 is an app open. Example: A
            // starts (0→1, appOpen), B starts (1→2), A stops (2→1), B stops (1→0), and the next
            // start fires appOpen again.
            private int activityStartCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activityStartCount == 0) {
                    onAppOpen();
                }
                activityStartCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 获取前台 Activity
     *
     * @return activity
     */
    public Activity getForegroundActivity() {
        // Delegates to the core SDK's app state, not to this class's lifecycle counter.
        return CoreInitialize.coreAppState().getForegroundActivity();
    }

    public boolean isPreviewMode() {
        return mIsPreviewMode;
    }

    /**
     * Sends the appOpen system event into the pipeline, then records the matching debug stage.
     */
    private void onAppOpen() {
        Logger.d(TAG, "APP is opened");
        trackSystemEvent("appOpen");
        DebugTrackHelper.appOpenEventStage();
    }

    private void trackSystemEvent(String event) {
        Logger.d(TAG, "Track system event: " + event);
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Event deadline is the current measuring time plus the configured popup show timeout.
        TrackEvent measuredTrackEvent = new TrackEvent(event, "system", null,
                TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout());
        track(measuredTrackEvent);
    }

    private void trackCustomEvent(String event, JSONObject trackVariable) {
        Logger.d(TAG, "Track custom event: " + event);
        if (TextUtils.isEmpty(event)) {
            return;
        }
        TrackEvent measuredTrackEvent = new TrackEvent(event, "custom", trackVariable,
                TimeUtil.getMeasuringTime() + mTouchConfig.getEventPopupShowTimeout());
        track(measuredTrackEvent);
    }

    /**
     * Events are silently dropped unless popups are enabled, the network is connected, and no
     * server or init error is set.
     */
    private void track(TrackEvent event) {
        if (!mTouchConfig.isEventPopupEnable()) {
            return;
        }
        if (!NetworkReachability.isNetworkConnected(mContext)) {
            return;
        }
        if (mIsServerError || mIsInitError) {
            return;
        }
        mTackEventPipeline.trackEvent(event);
    }

    /**
     * Holder class: INSTANCE is created when getInstance first touches it.
     */
    private static class SingleInstance {

        private static final GTouchManager INSTANCE = new GTouchManager();

    }

    /**
     * Despite the name, this handler is bound to the main looper, not to the HandlerThread started
     * in startWithConfig.
     */
    private class UiWorkHandler extends Handler {
        private UiWorkHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_TOUCH_EVENT_CONFIG:
                    // Drops other queued retries so overlapping schedules produce a single load.
                    removeMessages(LOAD_TOUCH_EVENT_CONFIG);
                    loadTouchEventConfig();
                    break;
                case UPDATE_TOUCH_EVENT_CONFIG:
                    // Removes other queued refreshes and resets the retry counter so a new cycle
                    // gets its full 10 s and 60 s retries.
                    removeMessages(UPDATE_TOUCH_EVENT_CONFIG);
                    // 重置失败重试计数
                    mRetryLoadTouchEventConfigCount = 0;
                    loadTouchEventConfig();
            }
        }
    }

    /**
     * Starts the pipeline only if it is ready; otherwise the success path of loadTouchEventConfig
     * starts it once a configuration arrives.
     */
    void enableEventPopup() {
        if (mTouchConfig.isEventPopupEnable()) {
            return;
        }
        mTouchConfig.setEventPopupEnable(true);
        if (mTackEventPipeline.isReady()) {
            // 只有当 Pipeline 准备就绪才需要 Start
            mTackEventPipeline.start();
        }
    }

    void disableEventPopup() {
        if (!mTouchConfig.isEventPopupEnable()) {
            /* 避免没有启用的情况下的多余操作 */
            return;
        }
        mTouchConfig.setEventPopupEnable(false);
        // Clears waiting events but leaves the pipeline running; track rejects new events while
        // the flag is false.
        mTackEventPipeline.clearAllTrackEvents();
    }

    /**
     * Only a disabled-to-enabled switch synthesizes appOpen, so calling this while already enabled
     * does not fire a second app-open trigger.
     */
    void enableEventPopupAndGenerateAppOpenEvent() {
        if (mTouchConfig.isEventPopupEnable()) {
            return;
        }
        enableEventPopup();
        onAppOpen();
    }

    /**
     * Custom events are tracked with their variables; people events are merged into the stored
     * people variables and do not reach the pipeline.
     */
    private void onGTouchEvent(VPAEvent event) {
        if (event == null) {
            return;
        }
        if (event instanceof CustomEvent) {
            CustomEvent customEvent = (CustomEvent) event;
            String eventName = customEvent.getName();
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            // The variables are read reflectively from a field named "variable"; if it is not
            // found on the runtime class, the event is tracked with null variables.
            JSONObject varJson = (JSONObject) getFieldValueByFieldName("variable", customEvent);
            trackCustomEvent(eventName, varJson);
        }
        if (event instanceof PeopleEvent) {
            PeopleEvent peopleEvent = (PeopleEvent) event;
            try {
                // getJSONObject throws when "var" is absent or not an object, and the update is
                // then skipped.
                JSONObject varJson = peopleEvent.toJson().getJSONObject("var");
                JSONObject currentPeopleJSON = DataHelper.getPeopleVariable();
                if (currentPeopleJSON != null) {
                    DataHelper.savePeopleVariable(mergeJson(currentPeopleJSON, varJson));
                } else {
                    DataHelper.savePeopleVariable(varJson);
                }
            } catch (JSONException e) {
                // nothing
            }
        }
    }

    /**
     * Copies every key of from into origin, overwriting duplicates, and returns origin itself.
     * Example: {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}. Any error stops the copy
     * silently, leaving a partial merge.
     */
    private JSONObject mergeJson(JSONObject origin, JSONObject from) {
        try {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                origin.put(key, from.get(key));
            }
        } catch (Throwable ignore) {
        }
        return origin;
    }

    private Object getFieldValueByFieldName(String fieldName, Object object) {
        try {
            // getDeclaredField searches only the object's exact runtime class, so a field declared
            // in a superclass is not found and null is returned.
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts preview mode only for a URL whose scheme begins with "growing.", with
     * gtouchType=preview and non-empty messageId and msgType; each failure is logged or recorded
     * as a scan error.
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
        // Records the current configuration for scan diagnostics before the gtouchType check, so
        // it is set even when the URL is not a preview request.
        ScanErrorMessage.setTouchConfig(getTouchConfig().toString());
        Uri uri = event.data;
        // 没找到 gtouchType 参数或者 gtouchType 值不是 preview，直接返回
        if (!"preview".equals(uri.getQueryParameter("gtouchType"))) {
            Logger.d(TAG, "Not found growing touch url scheme");
            return;
        }
        /* 重置预览模式错误状态 */
        ScanErrorMessage.resetState();
        String messageId = uri.getQueryParameter("messageId");
        if (TextUtils.isEmpty(messageId)) {
            Logger.e(TAG, "Not found growing touch messageId param");
            ScanErrorMessage
                    .setPreviewError(-1001, "二维码携带信息缺少字段messageId，请尝试重新生成二维码并扫码");
            return;
        }
        String msgType = uri.getQueryParameter("msgType");
        if (TextUtils.isEmpty(msgType)) {
            Logger.d(TAG, "Not found msgType");
            ScanErrorMessage
                    .setPreviewError(-1001, "二维码携带信息缺少字段msgType，请尝试重新生成二维码并扫码");
            return;
        }
        startPreviewMode(messageId, msgType);
    }

    @Override
    public void do$Action(String methodName, Object msg) {
        // These strings must match the third argument of each SubscriberMethod in
        // get$SubscriberMethods character for character, or the event is logged as undeliverable.
        if (methodName.equals("#onGTouchEvent(com.growingio.android.sdk.models.VPAEvent")) {
            onGTouchEvent((VPAEvent) msg);
        } else if (methodName.equals("#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent")) {
            onValidSchemaUrlIntent((ValidUrlEvent) msg);
        } else {
            Logger.e(TAG, "No such method to delegate");
        }
    }

    @Override
    public SubscriberMethod[] get$SubscriberMethods() {
        // Both handlers request ThreadMode.MAIN, so bus events reach this class on the main
        // thread.
        return new SubscriberMethod[]{
                new SubscriberMethod("onGTouchEvent", VPAEvent.class, "#onGTouchEvent(com.growingio.android.sdk.models.VPAEvent", ThreadMode.MAIN, 0, false),
                new SubscriberMethod("onValidSchemaUrlIntent", ValidUrlEvent.class, "#onValidSchemaUrlIntent(com.growingio.android.sdk.base.event.ValidUrlEvent", ThreadMode.MAIN, 0, false)};
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());
            // Reloads only when no configuration has been fetched yet, the device is now online
            // and the pipeline is not ready, so ordinary connectivity changes after a successful
            // fetch do nothing.
            if (mTouchEventConfig == null
                    && NetworkReachability.isNetworkConnected(mContext)
                    && !mTackEventPipeline.isReady()) {
                loadTouchEventConfig();
            }
        }
    }
}
