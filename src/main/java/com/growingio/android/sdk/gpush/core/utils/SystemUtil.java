/*
 * Stateless static helpers for a push SDK: checking whether the current process is the app's main
 * process, identifying the device vendor from build fields and system properties, reading manifest
 * meta-data, delivering an explicit broadcast to a receiver in another package, and checking
 * whether notifications may be shown. getRomCompany runs the vendor checks in a fixed order, and
 * most of those checks read properties through the reflective getSystemProperty. sendBroadcast
 * resolves its target through findReceiver and then queryBroadcastReceiverClasses. getMetaData
 * reads from the Bundle that getAllMetaData returns.
 */
package com.growingio.android.sdk.gpush.core.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.RomCompany;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SystemUtil {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "SystemUtil";

    /**
     * 判断当前应用的进程是否为主进程
     *
     * @param context Context
     * @return 主进程返回true，子进程返回false
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningAppProcesses can return null, and that case is reported as "not main process".
        List<ActivityManager.RunningAppProcessInfo> procList = activityMgr.getRunningAppProcesses();
        if (procList == null) {
            Logger.e(TAG, "isMainProcess: RunningAppProcessInfo list is NULL");
            return false;
        }

        final String packageName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo proc : procList) {
            // The default process name equals the package name, so a process declared with a
            // suffix such as "pkg:push" has the same pid but a different name and yields false.
            if (proc.pid == myPid && packageName.equals(proc.processName))
                return true;
        }

        return false;
    }

    /**
     * 获取rom信息，仅仅识别小米，华为，魅族，Oppo，Vivo
     *
     * @return RomCompany实例
     */
    public static RomCompany getRomCompany() {

        // The first matching check wins, so a device that satisfies two checks is reported as the
        // earlier vendor; e.g. a MANUFACTURER matching the first literal returns at once without
        // reading any property.
        if (isXiaomi()) {

            return RomCompany.XIAOMI;

        } else if (isHuawei()) {

            return RomCompany.HUAWEI;

        } else if (isMeizu()) {

            return RomCompany.MEIZU;

        } else if (isOppo()) {

            return RomCompany.OPPO;

        } else if (isVivo()) {

            return RomCompany.VIVO;

        }

        return RomCompany.OTHER;
    }

    /**
     * 判断是否为小米rom
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive comparison against MODEL or MANUFACTURER; no system property is
        // read.
        return "Xiaomi".equals(Build.MODEL) || "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 判断是否为华为rom
     */
    public static boolean isHuawei() {
        // getSystemProperty returns the "" default when the property is absent or reflection
        // fails, so both cases give false.
        String romName = getSystemProperty("ro.build.version.emui", "");
        return !TextUtils.isEmpty(romName);
    }

    /**
     * 判断是否为魅族rom
     */
    public static boolean isMeizu() {
        // The property is checked first, then BRAND is compared case-insensitively against the two
        // literals.
        if (!TextUtils.isEmpty(getSystemProperty("ro.meizu.product.model", "")))
            return true;
        else if("meizu".equalsIgnoreCase(Build.BRAND) || "22c4185e".equalsIgnoreCase(Build.BRAND))
            return true;
        else
            return false;
    }

    /**
     * 判断是否为OPPO rom
     */
    public static boolean isOppo() {
        String romName = getSystemProperty("ro.build.version.opporom", "");
        return !TextUtils.isEmpty(romName);
    }

    /**
     * 判断是否为VIVO rom
     */
    public static boolean isVivo() {
        String romName = getSystemProperty("ro.vivo.os.version", "");
        return !TextUtils.isEmpty(romName);
    }

    /**
     * 检查oppopush是否支持并且com.coloros.mcs版本不低于1012
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isSupportOppoPush(Context context) {
        try {
            // Flag 1 is GET_ACTIVITIES; this call only tests that the package is installed, and
            // NameNotFoundException means false.
            context.getPackageManager().getPackageInfo("com.coloros.mcs", 1);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.coloros.mcs", 0).versionCode;
            // For example, versionCode 1011 returns false while 1012 continues to the meta-data
            // check.
            if (versionCode < 1012) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo("com.coloros.mcs", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai != null) {
            // getBoolean yields false when the "supportOpenPush" key is missing.
            return ai.metaData.getBoolean("supportOpenPush");
        }
        return false;
    }

    /**
     * 调用系统类获取系统属性
     *
     * @param name         属性名
     * @param defaultValue 默认值
     * @return 属性值
     */
    private static String getSystemProperty(String name, String defaultValue) {
        try {
            // SystemProperties is a hidden platform class reached by reflection; any exception
            // (class or method missing, access denied) falls back to defaultValue.
            Class<?> systemClz = Class.forName("android.os.SystemProperties");
            Method getMethod = systemClz.getMethod("get", new Class<?>[]{String.class, String.class});
            // get is static, so the receiver passed to invoke is ignored.
            return (String) getMethod.invoke(systemClz, name, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 获取Manifest文件中的meta-data中的值，并trim
     *
     * @param context Context
     * @param name    key
     * @return String value
     */
    public static @Nullable
    String getMetaData(Context context, String name) {
        // An empty or null key returns null without querying PackageManager.
        if (TextUtils.isEmpty(name)) return null;

        String value = null;

        Bundle bundle = SystemUtil.getAllMetaData(context);

        if (bundle != null) {
            // Bundle.getString returns null when the value under this key is not a String, such as
            // meta-data the manifest parsed as a number.
            value = bundle.getString(name);
            // Surrounding whitespace is removed, e.g. " abc " becomes "abc".
            if (value != null) value = value.trim();
        }

        return value;
    }

    /**
     * 读取Manifest文件中的metadata
     *
     * @param context Context
     * @return Bundle实例
     */
    public static @Nullable
    Bundle getAllMetaData(Context context) {
        Bundle metaData = null;

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            );
            if (ai != null) metaData = ai.metaData;
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }

        return metaData;
    }

    /**
     * 将intent发送给packageName中可接收该action的Receiver
     *
     * @param context     Context
     * @param intent      Intent
     * @param packageName packageName
     */
    public static void sendBroadcast(Context context, Intent intent, String packageName) {
        // Invalid input makes the call a silent no-op; nothing is sent.
        if (context == null || intent == null || TextUtils.isEmpty(packageName)) return;

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) return;

        String clz = findReceiver(context, action, packageName);

        // No receiver in the package handles the action, so nothing is sent.
        if (TextUtils.isEmpty(clz)) return;

        // The caller's intent is modified in place and made explicit, so only the chosen receiver
        // class in that package receives it.
        intent.setPackage(packageName);
        intent.setClassName(packageName, clz);
        context.sendBroadcast(intent);
    }

    /**
     * 从packageName中找出可以接受指定action的Receiver
     *
     * @param context     Context
     * @param action      action
     * @param packageName packageName
     * @return Receiver
     */
    private static String findReceiver(Context context, String action, String packageName) {
        List<String> clss = queryBroadcastReceiverClasses(context, action, packageName);

        if (!clss.isEmpty()) {
            // When several receivers match, the first one in PackageManager's result order is
            // used.
            return clss.get(0);
        }

        return null;
    }

    /**
     * 枚举receiver
     *
     * @param context     Context
     * @param action      action
     * @param packageName packageName
     * @return List
     */
    @NonNull
    public static List<String> queryBroadcastReceiverClasses(Context context, String action,
                                                             String packageName) {
        List<String> receiverClasses = new ArrayList<>();
        // Returns an empty, non-null list on invalid input, so callers like findReceiver can call
        // isEmpty without a null check.
        if (context == null
                || TextUtils.isEmpty(action)
                || TextUtils.isEmpty(packageName)) return receiverClasses;

        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        // Restricting the intent to packageName limits results to receivers declared in that
        // package.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);

        if (resolveInfoList == null || resolveInfoList.size() <= 0) return receiverClasses;

        for (ResolveInfo i : resolveInfoList) {
            // activityInfo.name is the receiver's fully qualified class name, which sendBroadcast
            // passes to setClassName.
            receiverClasses.add(i.activityInfo.name);
        }

        return receiverClasses;
    }

    /**
     * 判断是否允许显示通知
     *
     * @param context the context
     * @return true为允许，false为不允许
     */
    public static boolean isNotificationEnabled(Context context) {

        // API 24 and up exposes the answer directly through NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }

        // On API 19–23 the check goes through AppOpsManager by reflection; a result of 0 from
        // checkOpNoThrow means the operation is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0);
            } catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException |
                    RuntimeException | ClassNotFoundException e) {
                Logger.e(TAG, "isNotificationEnabled: ERROR!", e);
            }
        }
        // Below API 19, or when reflection fails, notifications are assumed to be enabled.
        return true;
    }

    /**
     * Returns this app's own PackageInfo, or null after logging when NameNotFoundException is
     * thrown.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Error getting package info.", e);
        }

        return pi;
    }

}
