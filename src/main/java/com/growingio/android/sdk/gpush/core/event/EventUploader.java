/*
 * Sends events at once through HttpClient and, for custom events, falls back to the main GrowingIO
 * tracker when that upload fails. It also defines the variable key names and value constants for
 * in-app message events, along with ResourcesEventVariableBuilder, which assembles those keys into
 * a JSONObject for use as a custom event's variable. Success is only logged, and failures of other
 * event types are only logged too.
 */
package com.growingio.android.sdk.gpush.core.event;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.net.HttpClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
    private static final String TAG = "EventUploader";

    static final String GIO_MESSAGE_ID = "gio_message_id";
    static final String GIO_MESSAGE_INDEX = "gio_message_index";
    static final String GIO_MESSAGE_TYPE = "gio_message_type";
    static final String GIO_CAMPAIGN_KEY = "gio_campaign_key";
    static final String IN_APP_MESSAGE_NAME = "in_app_message_name";

    public static final String IN_APP_MESSAGE_IMP = "in_app_message_imp";
    public static final String IN_APP_MESSAGE_CMP_CLICK = "in_app_message_cmp_click";
    public static final String SPLASH = "splash";
    public static final String BANNER = "banner";
    public static final String POPUP = "popup";

    /**
     * The callback keeps a reference to the event so the failure path can hand the same data to
     * the fallback tracker.
     */
    public static void uploadEventImmediately(final BaseEvent event) {
        HttpClient.uploadEventImmediately(event, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void response, Map<String, List<String>> respHeaders) {
                Logger.d(TAG, "uploadEventImmediately onSuccess");
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "uploadEventImmediately failed. errorCode = " + errorCode);
                // Only custom events have a fallback; any other event type is dropped after the
                // error is logged.
                if (event instanceof CustomEvent) {
                    backupCustomEvent((CustomEvent) event);
                }
            }
        });
    }

    /**
     * Chooses the track overload by which optional values exist: both number and variable, number
     * only, variable only, or just the name. A non-null but empty variable is still passed on.
     */
    private static void backupCustomEvent(CustomEvent event) {
        if (event.getEventNumber() != null && event.getEventVariable() != null) {
            GrowingIO.getInstance().track(event.getEventName(), event.getEventNumber(), event.getEventVariable());
        } else if (event.getEventNumber() != null) {
            GrowingIO.getInstance().track(event.getEventName(), event.getEventNumber());
        } else if (event.getEventVariable() != null) {
            GrowingIO.getInstance().track(event.getEventName(), event.getEventVariable());
        } else {
            GrowingIO.getInstance().track(event.getEventName());
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourcesEvent {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourcesEventVariableType {
    }

    /**
     * Each with call writes one key into a single JSONObject; calling the same method twice
     * overwrites the earlier value.
     */
    public static final class ResourcesEventVariableBuilder {
        JSONObject eventVariable;

        private ResourcesEventVariableBuilder() {
            eventVariable = new JSONObject();
        }

        public static ResourcesEventVariableBuilder anResourcesEventVariable() {
            return new ResourcesEventVariableBuilder();
        }

        public ResourcesEventVariableBuilder withType(@ResourcesEventVariableType String type) {
            put(GIO_MESSAGE_TYPE, type);
            return this;
        }

        public ResourcesEventVariableBuilder withName(String name) {
            put(IN_APP_MESSAGE_NAME, name);
            return this;
        }

        public ResourcesEventVariableBuilder withId(int id) {
            put(GIO_MESSAGE_ID, id);
            return this;
        }

        public ResourcesEventVariableBuilder withIndex(int index) {
            put(GIO_MESSAGE_INDEX, index);
            return this;
        }

        public ResourcesEventVariableBuilder withKey(String key) {
            put(GIO_CAMPAIGN_KEY, key);
            return this;
        }

        /**
         * Returns the builder's own object, not a copy, so with calls made after build still
         * change the returned variable.
         */
        public JSONObject build() {
            return eventVariable;
        }

        /**
         * JSON errors are printed and ignored, so the key is simply absent from the result.
         */
        private void put(String key, int value) {
            try {
                eventVariable.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        private void put(String key, String value) {
            try {
                eventVariable.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
