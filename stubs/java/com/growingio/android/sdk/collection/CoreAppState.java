// Stand-in for the GrowingIO core SDK's app state (CoreInitialize.coreAppState()): the resumed
// activity, the project id from the manifest, the package name and the visitor variables. It also
// reports activities opened by a "growing.*" URL, as the core does, on the event bus and to the
// deep-link callback.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.growingio.android.sdk.base.event.ValidUrlEvent;
import com.growingio.eventcenter.bus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CoreAppState implements Application.ActivityLifecycleCallbacks {
    private static final String META_PROJECT_ID = "growingio_project_id";

    private final Application mApplication;
    private final Configuration mConfiguration;
    private final long mStartTime = SystemClock.elapsedRealtime();
    private WeakReference<Activity> mForegroundActivity = new WeakReference<>(null);
    private volatile JSONObject mVisitorVariable;

    CoreAppState(Application application, Configuration configuration) {
        mApplication = application;
        mConfiguration = configuration;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getForegroundActivity() {
        return mForegroundActivity.get();
    }

    /** The manifest meta-data growingio_project_id, or null. */
    public String getProjectId() {
        try {
            Bundle metaData = mApplication.getPackageManager()
                    .getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(META_PROJECT_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getSPN() {
        return mApplication.getPackageName();
    }

    public JSONObject getVisitorVariable() {
        return mVisitorVariable;
    }

    void setVisitorVariable(JSONObject visitorVariable) {
        mVisitorVariable = visitorVariable;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Uri data = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (savedInstanceState != null || data == null || data.getScheme() == null
                || !data.getScheme().startsWith("growing.")) {
            return;
        }
        EventBus.getDefault().post(new ValidUrlEvent(data));
        if (mConfiguration.deeplinkCallback != null) {
            Map<String, String> params = new HashMap<>();
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
            mConfiguration.deeplinkCallback.onReceive(params, 0, SystemClock.elapsedRealtime() - mStartTime);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mForegroundActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mForegroundActivity.get() == activity) {
            mForegroundActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
