/*
 * Application entry point that sets up app-wide shared state before any screen runs. It reads the
 * channel and API base URL, builds a Volley request queue and an image loader backed by a 20-entry
 * bitmap cache, and starts the crash, push, analytics and customer-service SDKs. Static members
 * then act as a global store: a cached Account saved to default SharedPreferences with a
 * three-hour expiry, a device id taken from preferences or fetched at attach time, and a list of
 * open activities that helpers can finish by class. A single-thread scheduler can refresh the
 * server session periodically.
 */
package com.prisavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.LruCache;

import cn.jpush.android.api.JPushInterface;
import cn.udesk.UdeskSDKManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.v_2;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.utils.CommonParams;
import com.prisavan.utils.DeviceIdFetcher;
import com.prisavan.utils.OnlineStatusChecker;
import com.prisavan.utils.VolleyHttpUtil;
import com.prisavan.utils.EmptyUtils;
import com.prisavan.utils.LogUtil;
import com.prisavan.utils.ActivityStackUtils;
import com.bun.miitmdid.core.JLibrary;
import com.google.gson.Gson;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.GrowingTouch;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * App主程序入口
 */
@SuppressLint("NewApi")
public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    public static String apiBaseUrl;
    /**
     * This is only the default; onCreate replaces it with the manifest metadata value, or ytk when
     * that key is absent.
     */
    public static String channel = "a-yyb-ytku";
    public static int appFlavor = -1;
    public static boolean debugEnabled;
    public static boolean reserved;
    public static boolean firstLaunch = true;
    public static boolean enabledFlag = true;
    public static boolean initialized = false;
    public static int userIndex = -1;
    public static int counter = 0;
    public static String pushRegistrationId = "";
    public static String deviceId = "";
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    public static boolean loggedFlag;
    public static SharedPreferences preferences;
    public static boolean showTryLogin;//登录页显示"试用"入口
    public static boolean isCustomChannel;
    public static boolean useNewPlayer = true;//使用新的（ExoPlayer）播放页
    public static boolean shouldFinishPage;//提现完成后关闭我的账户页
    public static boolean mainActivityShown;//MainActivity 已创建且未销毁
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds at most 20 bitmaps and
     * evicts the least recently used one.
     */
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(20);
    /**
     * Adapter that lets Volley's ImageLoader read and write the static bitmapCache, so cached
     * images live as long as the process.
     */
    public ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
        @Override
        public void putBitmap(String key, Bitmap value) {
            bitmapCache.put(key, value);
        }

        @Override
        public Bitmap getBitmap(String key) {
            return bitmapCache.get(key);
        }
    };
    public static HashMap<String, Boolean> flagMap = new HashMap<>();
    public HomeSelectCourse courseList;
    /**
     * 当前选中的课程
     */
    public HomeSelectCourse.CourseListBean selectedCourse;
    public TestPaperNew testPaper;
    public Activity currentActivity;
    private MainActivity mainActivity;
    /**
     * Assigned in onCreate. getInstance and clearLoginInfo dereference it, so neither may run
     * before that.
     */
    private static App instance;
    // activity栈
    private static List<Activity> activityStack = new ArrayList<>();
    // 广告对象
    public ADMData adData;
    // 用户信息
    private static Account account;
    /**
     * Handle returned by the scheduler in startSessionRefresh; null whenever no refresh is
     * scheduled through this field.
     */
    private Future sessionRefreshTask;
    // 在线状态监视
    private OnlineStatusChecker monitor;

    /**
     * When the course list is empty, this restores it from the App_category preference JSON and
     * selects the first course. selectedCourse is reset only during that restore, so a later
     * choice survives repeated calls.
     */
    public static App getInstance() {
        if (EmptyUtils.isEmpty2(instance.courseList)) {
            String courseJson = preferences.getString("App_category", null);
            if (!EmptyUtils.isEmpty2(courseJson)) {
                instance.courseList = new Gson().fromJson(courseJson, HomeSelectCourse.class);
                if (instance.courseList != null && instance.courseList.getCourseList() != null && instance.courseList.getCourseList().size() > 0) {
                    instance.selectedCourse = instance.courseList.getCourseList().get(0);
                }
            }
        }
        return instance;
    }

    // 关闭activity栈里的所有activity
    public static void finishAll() {
        // finish only asks each activity to close; entries leave activityStack only through
        // removeActivity.
        for (Activity activity : activityStack) {
            if (activity != null)
                activity.finish();
        }
    }

    // 关闭activity栈里除指定class外所有的activity
    public static void finishOthers(Class except) {
        for (Activity activity : activityStack) {
            // Matching is by exact class name, so subclasses of except are finished too.
            if (!activity.getClass().getName().equals(except.getName()))
                activity.finish();
        }
    }

    // 关闭activity栈里指定class的所有activity
    public static void finishOfClass(Class clazz) {
        for (Activity a : activityStack) {
            if (clazz.getName().equals(a.getClass().getName())) {
                a.finish();
            }
        }
    }

    // 关闭activity栈里指定activity类型的所有activity
    public static void finishSameClass(Activity act) {
        for (Activity a : activityStack) {
            if (act.getClass().getName().equals(a.getClass().getName()))
                a.finish();
        }
    }

    // 把activity加入到stack中
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    // 登录超时：清除本地账号和登录状态
    public static void clearLoginInfo() {
        // Replaces the cached and stored account with a blank Account, which also restarts its
        // saved timestamp, then marks the user as logged out.
        saveAccount(instance, new Account());
        preferences.edit().putBoolean("login_state", false).apply();
    }

    public void onMainCreated() {
        mainActivityShown = true;
    }

    public void onMainDestroyed() {
        mainActivityShown = false;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public void releaseMainActivity() {
        mainActivity = null;
    }

    // 获取缓存的账号信息
    public static Account getAccount(Context ctx) {
        // The static cache is checked first. Preferences are read only when it is null, for
        // example after a process restart.
        if (account == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            long savedTime = sp.getLong("app_account_time", 0);
            long now = System.currentTimeMillis();
            // 3 × 60 × 60 × 1000 = 10,800,000 ms. Example: saved at time T and read at T + 2 h
            // gives 7,200,000, which is below the limit, so the JSON is parsed; at T + 4 h a blank
            // Account is returned instead. A missing timestamp defaults to 0 and always lands in
            // the expired branch.
            if (now - savedTime < 3 * 60 * 60 * 1000) {// 账号的3小时过期
                String accountString = sp.getString("app_account", null);
                // If the timestamp is fresh but no JSON was stored, account stays null and null is
                // returned.
                if (!TextUtils.isEmpty(accountString))
                    account = new Gson().fromJson(accountString, Account.class);
            } else {
                account = new Account();
            }
        }
        return account;
    }

    // 保存账号信息到本地
    public static void saveAccount(Context ctx, Account ac) {
        // The cache is updated before the writes, so getAccount returns the new account at once.
        account = ac;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously. The timestamp, which starts the three-hour window in
        // getAccount, is written before the JSON, each in its own commit.
        sp.edit().putLong("app_account_time", System.currentTimeMillis()).commit();
        sp.edit().putString("app_account", new Gson().toJson(ac, Account.class)).commit();
    }

    public static void saveAccountToBundle(Bundle outState) {
        // Stores the cached account, which may be null; putSerializable requires Account to be
        // Serializable.
        if (outState != null)
            outState.putSerializable("ACCOUNT_INFO", account);
    }

    public static void restoreAccountFromBundle(Bundle savedInstanceState) {
        // Replaces the cached account even when the bundle lacks the key, because getSerializable
        // then yields null, which makes getAccount reload from preferences.
        if (savedInstanceState != null)
            account = (Account) savedInstanceState.getSerializable("ACCOUNT_INFO");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so the save-state and destroy callbacks at the end of this class see
        // every activity.
        registerActivityLifecycleCallbacks(this);

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // getString falls back to ytk when BANGKAO_CHANNEL is absent. A missing package only
            // prints the stack trace and keeps the default channel.
            channel = appInfo.metaData.getString("BANGKAO_CHANNEL", "ytk");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The app.apiBaseUrl system property overrides the built-in backend address.
        apiBaseUrl = System.getProperty("app.apiBaseUrl", "http://backend.example:8091");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 网络请求队列
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // 初始化图片加载类
        imageLoader = new ImageLoader(requestQueue, imageCache);
        // preferences, requestQueue and imageLoader are ready before instance is set, so any code
        // that reaches getInstance after onCreate finds them.
        instance = this;
        Vitamio.isInitialized(getApplicationContext());
        // The analytics channel comes from UMENG_CHANNEL, a different metadata key from the one
        // read above.
        String umengChannel = getChannel(this);
        v_2.b(this);

        initBugly();
        initXUtils();
        initUdesk();
        initJPush();
        initUmeng(umengChannel);
        // GrowingIO and its touch module start only for these three application IDs; other builds
        // skip them.
        switch (BuildConfig.APPLICATION_ID) {
            case "com.galledex":
            case "com.elnenia":
            case "com.prisavan":
                initGrowingIO();
                break;
            default:
                break;
        }
    }

    private void initGrowingIO() {
        // Reads the static channel at call time, after onCreate has set it from metadata.
        String channel = com.prisavan.App.channel;
        boolean testMode = false;
        Configuration configuration = new Configuration()
                .trackAllFragments()
                .setTestMode(testMode)
                .setDebugMode(testMode)
                .setChannel(channel)
                .setDeeplinkCallback((params, errorCode, error) -> {
                    // Only successful deep-link lookups (errorCode 0) are logged; failures are
                    // ignored.
                    if (errorCode == 0) {
                        LogUtil.debug("TestApplication", "DeepLink 参数获取成功，" + "params" + params.toString());
                    }
                });
        GrowingIO.startWithConfiguration(this, configuration);

        //gtouch 统计接入
        final GTouchConfig config = new GTouchConfig();
        // 10 * 1000 = 10,000 ms before an event popup times out.
        config.setEventPopupShowTimeout(10 * 1000)
                .setEventPopupEnable(true)
                .setPushEnable(true)
                .setDebugEnable(false)
                .setUploadExceptionEnable(true)
                .setEventPopupListener(new EventPopupListener() {
                    @Override
                    public void onLoadSuccess(String eventId, String eventType) {
                        LogUtil.debug("Growing ----->android:gtouch", "onLoadSuccess: eventId = " + eventId + ", eventType = " + eventType);
                    }

                    @Override
                    public void onLoadFailed(String eventId, String eventType, int code, String info) {
                        LogUtil.debug("Growing ----->android:gtouch", "onLoadFailed: eventId = " + eventId + ", eventType = " + eventType);
                    }

                    @Override
                    public boolean onClicked(String eventId, String eventType, String action) {
                        LogUtil.debug("Growing ----->android:gtouch", "onClicked: eventId = " + eventId + ", eventType = " + eventType);
                        return false;
                    }

                    @Override
                    public void onCancel(String eventId, String eventType) {
                        LogUtil.debug("Growing ----->android:gtouch", "onCancel: eventId = " + eventId + ", eventType = " + eventType);
                    }

                    @Override
                    public void onTimeout(String eventId, String eventType) {
                        LogUtil.debug("Growing ----->android:gtouch", "onTimeout: eventId = " + eventId + ", eventType = " + eventType);
                    }
                });
        GrowingTouch.startWithConfig(this, config);
        GrowingTouch.registerPush();
    }

    /**
     * 初始化友盟
     */
    private void initUmeng(String umengChannel) {
        // The channel passed here is the value resolved by getChannel. Automatic page collection
        // is switched on right after.
        UMConfigure.init(this,AppConfig.initStatusBar(), umengChannel, UMConfigure.DEVICE_TYPE_PHONE,  null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initUdesk() {
        // Domain, app key and app id all come from string resources.
        UdeskSDKManager.getInstance().initApiKey(getApplicationContext(), getResources().getString(R.string.udeskDomain),
                getResources().getString(R.string.udesk_app_key), getResources().getString(R.string.udesk_app_id));
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this); // 初始化推送与统计集成
        // Read once, right after init, and kept in the static pushRegistrationId.
        pushRegistrationId = JPushInterface.getRegistrationID(this);
    }

    public static String getChannel(Context context) {
        if (null == context) return null;
        String ret = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (null != ai && null != ai.metaData) {
                    // Appending "" turns any value into text, so a missing key becomes the string
                    // "null". Unknown is returned only when the package manager or the metadata is
                    // unavailable, the lookup throws, or the value is empty.
                    ret = ai.metaData.get("UMENG_CHANNEL") + "";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(ret) ? "Unknown" : ret;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so JLibrary.InitEntry and the device id fetch start before
        // preferences and the SDKs are set up.
        super.attachBaseContext(base);
        JLibrary.InitEntry(base);
        initDeviceId(base);
    }

    /**
     * 获取deviceId
     **/
    public void initDeviceId(Context context) {
        DeviceIdFetcher fetcher = new DeviceIdFetcher(new DeviceIdFetcher.Callback() {
            @Override
            public void onResult(@NonNull String deviceId) {
                // An empty result falls back to CommonParams.getDeviceId and is not saved. A
                // non-empty one is also stored under deviceid, where getDeviceId looks first.
                if (deviceId.isEmpty()) {
                    App.deviceId = CommonParams.getDeviceId(context);
                } else {
                    App.deviceId = deviceId;

                    // Reads preferences from the captured context, because the static preferences
                    // field may still be unassigned when this callback runs.
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    if (sp != null && App.deviceId.length() > 0) {
                        sp.edit().putString("deviceid", App.deviceId).commit();
                    }
                }
            }
        });
        fetcher.fetch(this);
    }

    //优先从本地存储获取deviceid
    public static String getDeviceId(Context context) {
        // Lookup order is the stored deviceid preference, then the static deviceId set by
        // initDeviceId, then CommonParams.getDeviceId. Example: before the fetch callback runs and
        // with nothing stored, the third source answers.
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (sp != null) {
            String tempId = sp.getString("deviceid", "");
            if (tempId != null && tempId.length() > 0) {
                return tempId;
            }
        }
        if (!deviceId.isEmpty()) {
            return deviceId;
        } else
            return CommonParams.getDeviceId(context);
    }

    /**
     * 初始化bugly
     */
    private void initBugly() {
        Context context = getApplicationContext();
        String buglyId = context.getResources().getString(R.string.buglyappid);
        String bualyKey = context.getResources().getString(R.string.buglyappkey);
        // The same launcher mipmap serves as the large, small and banner image of the upgrade UI.
        Beta.largeIconId = R.mipmap.applog;
        Beta.smallIconId = R.mipmap.applog;
        Beta.defaultBannerId = R.mipmap.applog;
        Beta.showInterruptedStrategy = true;
        // Upgrade dialogs are allowed on MainActivity, and the custom layout set next replaces the
        // default dialog.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        //自定义布局
        Beta.upgradeDialogLayoutId = R.layout.dialog_tencent_bugly_update_app;
        Bugly.init(context, buglyId, false);
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    public void refreshSession(String sessionid) {
        LogUtil.info("App", "刷新会话有效期");
        HashMap<String, String> params = new HashMap<>();
        // Sends the cached account's session id, so account must be non-null when this runs.
        params.put("sessionid", App.account.getSessionid());
        params.put("from", "androidapp");
        VolleyHttpUtil.postForm(apiBaseUrl + "/userInfo/refreshSession", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt returns 0 when errcode is missing, so a response without it is logged
                    // as success. Other codes are not reported.
                    int errcode = json.optInt("errcode");

                    if (errcode == 0) {
                        LogUtil.info("App", "刷新会话有效期成功");
                    }
                } catch (JSONException e) {
                    // An unparseable response only prints a stack trace.
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged as warnings.
                LogUtil.warn("App", error.getMessage());
            }
        });
    }

    public void startSessionRefresh() {
        // One worker thread. The TimerTask is used here only as a Runnable and is never given to a
        // Timer.
        ScheduledThreadPoolExecutor scheduledThreadPool = new ScheduledThreadPoolExecutor(1);
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshSession(App.account.getSessionid());
            }
        };

        // The first refresh comes after 10,700,000 ms (about 2.97 hours) and repeats every
        // 10,700,000 ms, which is shorter than the 10,800,000 ms account window in getAccount. If
        // a run throws, for example because account is null, scheduleAtFixedRate suppresses all
        // later runs.
        sessionRefreshTask = scheduledThreadPool.scheduleAtFixedRate(refreshTask, 10700000, 10700000, TimeUnit.MILLISECONDS);
    }

    public void stopSessionRefresh() {
        if (sessionRefreshTask != null) {
            // cancel(true) interrupts a refresh in progress. Clearing the field makes further stop
            // calls do nothing.
            sessionRefreshTask.cancel(true);
            sessionRefreshTask = null;
        }
    }

    public void startMonitor(BaseActivity activity) {
        // Only one monitor exists at a time; while one exists, calls ignore the new activity until
        // stopMonitor runs.
        if (monitor == null) {
            monitor = new com.prisavan.utils.OnlineStatusChecker(activity);
            monitor.start();
        }
    }

    public void stopMonitor() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only save-state and destroy events are forwarded to ActivityStackUtils; the remaining
        // callbacks below do nothing.
        ActivityStackUtils.onSaveInstanceState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStackUtils.onDestroyed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
