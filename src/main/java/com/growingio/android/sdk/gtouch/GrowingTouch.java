/*
 * Static entry point that forwards calls to the GTouchManager singleton, DebugTrackHelper and
 * BannerHelper. Only startWithConfig runs checkEnvironmentSuccessfully first. That check needs the
 * main process, a GrowingIO track version of at least 2.6.9, and a non-null CoreInitialize config.
 * A missing or too-old version throws instead of returning false. The other methods reach the
 * manager whether or not startWithConfig ever passed.
 */
package com.growingio.android.sdk.gtouch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GInternal;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.utils.DebugTrackHelper;
import com.growingio.android.sdk.gtouch.utils.StringUtil;
import com.growingio.android.sdk.gtouch.widget.banner.BannerData;
import com.growingio.android.sdk.gtouch.widget.banner.BannerHelper;
import com.growingio.android.sdk.gtouch.widget.banner.listener.BannerDataCallback;

public class GrowingTouch {
    private static final String TAG = "GrowingTouch";

    public static void startWithConfig(Context context, GTouchConfig touchConfig) {
        if (checkEnvironmentSuccessfully(context)) {
            GTouchManager.getInstance().startWithConfig(context, touchConfig);
        }
    }

    public static void setEventPopupEnable(boolean enable) {
        // Records the debug stage with true then false whatever enable is; the app-open variant
        // below passes true for both.
        DebugTrackHelper.enableEventPopupStage(true, false);
        if (enable) {
            GTouchManager.getInstance().enableEventPopup();
        } else {
            GTouchManager.getInstance().disableEventPopup();
        }
    }

    /**
     * 开启事件推送调试模式，并手动产生应用植入事件
     */
    public static void enableEventPopupAndGenerateAppOpenEvent() {
        DebugTrackHelper.enableEventPopupStage(true, true);
        GTouchManager.getInstance().enableEventPopupAndGenerateAppOpenEvent();
    }

    public static boolean isEventPopupEnabled() {
        // Reads the flag from the config the manager currently holds, not from any state kept in
        // this class.
        return GTouchManager.getInstance().getTouchConfig().isEventPopupEnable();
    }

    /**
     * 判断是否正在显示事件推送界面
     *
     * @return true：弹窗正在显示，false：弹窗未显示
     */
    public static boolean isEventPopupShowing() {
        return GTouchManager.getInstance().isEventPopupShowing();
    }

    /**
     * SDK版本
     *
     * @return sdk 版本
     */
    public static String sdkVersion() {
        return GTouchSdk.getVersionName();
    }

    /**
     * 调用此方法，进行推送注册
     */
    public static void registerPush() {
        GTouchManager.getInstance().registerPush();
    }

    /**
     * 调用此方法，进行推送反注册
     */
    public static void unRegisterPush() {
        GTouchManager.getInstance().unRegisterPush();
    }

    /**
     * 加载对应key的banner数据
     *
     * @param key              banner对应的key
     * @param bannerDataLoader BannerData加载的callback
     */
    public static void loadBannerData(@NonNull String key, @NonNull final BannerDataCallback bannerDataLoader) {
        // TextUtils.isEmpty treats null and "" alike, so either fails fast before any banner
        // loading starts.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("BannerKey is NULL");
        }
        // Wraps the caller's callback so successes are logged before being passed on; failures
        // pass through with their code and message unchanged.
        BannerHelper.loadBannerData(key, new BannerDataCallback() {
            @Override
            public void onSuccess(BannerData bannerData) {
                Logger.d(TAG, "loadData success");
                bannerDataLoader.onSuccess(bannerData);
            }

            @Override
            public void onLoadFailed(int errorCode, String errorMessage) {
                bannerDataLoader.onLoadFailed(errorCode, errorMessage);
            }
        });
    }

    private static boolean checkEnvironmentSuccessfully(Context context) {
        // Outside the main process this only logs and returns false, so startWithConfig silently
        // does nothing rather than throwing.
        if (!SystemUtil.isMainProcess(context)) {
            Logger.e(TAG, "请确保只在UI进程中使用触达SDK的功能");
            return false;
        }
        // 从GrowingIO版本中提取形如 track-x.y.z 的部分
        String mainAreaVersion = StringUtil.getMatcher("track-\\d+\\.\\d+\\.\\d+", GrowingIO.getVersion());
        // A version string with no track-x.y.z part throws here rather than returning false.
        if (TextUtils.isEmpty(mainAreaVersion)) {
            throw new RuntimeException("请集成Growing IO无埋点SDK或埋点SDK");
        }
        // A match such as track-2.7.1 splits on the hyphen into track and 2.7.1; only the second
        // part is compared below.
        String[] versionParts = mainAreaVersion.split("-");
        if (versionParts.length != 2) {
            throw new RuntimeException("请集成Growing IO无埋点SDK或埋点SDK");
        }
        String api = versionParts[1];
        int cur = StringUtil.compareVersion(api, "2.6.9");
        // A negative comparison result is treated as older than 2.6.9 and stops startup with an
        // exception.
        if (cur < 0) {
            throw new RuntimeException("请升级Growing IO无埋点SDK或埋点SDK至2.6.9及其以上版本");
        }
        // From 2.8.4 onward the feature version tv 1.1.2 is registered with GInternal; versions
        // from 2.6.9 up to 2.8.4 skip this and still continue.
        if (StringUtil.compareVersion(api, "2.8.4") >= 0) {
            GInternal.getInstance().addFeaturesVersion("tv", "1.1.2");
        }
        // Checked after feature registration, so an uninitialized core logs and returns false even
        // when the feature version was already registered.
        if (CoreInitialize.config() == null) {
            Logger.e(TAG, "请确保无埋点SDK或埋点SDK已经初始化成功");
            return false;
        }
        return true;
    }
}
