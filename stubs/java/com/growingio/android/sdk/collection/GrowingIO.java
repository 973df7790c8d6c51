// Stand-in for the GrowingIO core SDK's entry point: starts the core parts, keeps the user id and
// visitor variables, and posts each custom event on the event bus, where the in-tree Touch SDK
// listens. Before the start every call does nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;

import com.growingio.eventcenter.bus.EventBus;

import org.json.JSONObject;

public class GrowingIO {
    /** The in-tree Touch SDK needs "track-X.Y.Z" of at least 2.6.9 in this string. */
    private static final String VERSION = "autotrack-2.9.4";
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (CoreInitialize.config() == null) {
            CoreInitialize.initialize(application, configuration);
        }
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return VERSION;
    }

    public GrowingIO track(String eventName) {
        return track(eventName, null, null);
    }

    public GrowingIO track(String eventName, Number number) {
        return track(eventName, number, null);
    }

    public GrowingIO track(String eventName, JSONObject variable) {
        return track(eventName, null, variable);
    }

    public GrowingIO track(String eventName, Number number, JSONObject variable) {
        if (CoreInitialize.config() != null) {
            EventBus.getDefault().post(new CustomEvent(eventName, number, variable));
        }
        return this;
    }

    public GrowingIO setUserId(String userId) {
        if (CoreInitialize.config() != null) {
            CoreInitialize.config().setAppUserId(userId);
        }
        return this;
    }

    public GrowingIO clearUserId() {
        return setUserId(null);
    }

    public GrowingIO setVisitor(JSONObject visitorVariable) {
        if (CoreInitialize.coreAppState() != null) {
            CoreInitialize.coreAppState().setVisitorVariable(visitorVariable);
        }
        return this;
    }
}
