/*
 * Base for analytics events that are serialized to JSON for upload. A subclass builder extends
 * BaseEventBuilder, whose field initializers capture the timestamp, event type, device id, session
 * id, domain and user id when the builder is created. build() hands the builder to the subclass
 * constructor, which passes it up here. toJsonObject writes the shared keys, and subclasses add
 * their own keys on top of its result.
 */
package com.growingio.android.sdk.gpush.core.event;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.SessionManager;
import com.growingio.android.sdk.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
    private static final String TAG = "BaseEvent";
    // The domain key
    private static final String KEY_DOMAIN = "d";
    // The user key
    private static final String KEY_USER_ID = "cs1";
    // The timestamp key
    private static final String KEY_TIMESTAMP = "tm";
    // The type key
    private static final String KEY_EVENT_TYPE = "t";
    // The uuid key
    private static final String KEY_DEVICE_ID = "u";
    // The sessionId key
    private static final String KEY_SESSION_ID = "s";

    private final String mDeviceId;
    private final String mDomain;
    private final String mUserId;
    private final long mTimestamp;
    private final String mEventType;
    private final String mSessionId;

    private final List<BaseElement> mElements;

    BaseEvent(BaseEventBuilder builder) {
        mTimestamp = builder.mTimestamp;
        mEventType = builder.mEventType;
        mDeviceId = builder.mDeviceId;
        mSessionId = builder.mSessionId;
        mDomain = builder.mDomain;
        mUserId = builder.mUserId;
        // Copies the builder's list into an unmodifiable one, so elements added to the builder
        // afterwards, or to a list passed to setElements, do not change this event.
        mElements = Collections.unmodifiableList(new ArrayList<>(builder.mElements));
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getUserId() {
        return mUserId;
    }

    public List<BaseElement> getElements() {
        return mElements;
    }

    /**
     * If a put throws, the error is logged and the partly filled object is still returned rather
     * than null.
     */
    public JSONObject toJsonObject() {
        final JSONObject result = new JSONObject();
        try {
            result.put(KEY_TIMESTAMP, mTimestamp);
            result.put(KEY_EVENT_TYPE, mEventType);
            result.put(KEY_DEVICE_ID, mDeviceId);
            result.put(KEY_SESSION_ID, mSessionId);
            result.put(KEY_DOMAIN, mDomain);
            // The user key is written only when a user id is set; a null or empty id leaves it
            // out.
            if (!TextUtils.isEmpty(mUserId)) {
                result.put(KEY_USER_ID, mUserId);
            }
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }

        return result;
    }

    public static abstract class BaseEventBuilder<T extends BaseEvent> {
        /**
         * These initializers run when the builder is constructed, so the event's timestamp is the
         * builder's creation time, not the time build() is called.
         */
        private long mTimestamp = System.currentTimeMillis();
        /**
         * Called from a field initializer before the subclass's own fields are initialized, so an
         * implementation must not depend on subclass instance fields; returning a literal or
         * static constant works.
         */
        private String mEventType = getEventType();
        private String mDeviceId = CoreInitialize.deviceUUIDFactory().getDeviceId();
        private String mSessionId = SessionManager.getSessionId();
        private String mDomain = CoreInitialize.coreAppState().getSPN();
        private String mUserId = CoreInitialize.config().getAppUserId();
        private List<BaseElement> mElements = new ArrayList<>();

        BaseEventBuilder() {
        }

        public void setElements(List<BaseElement> elements) {
            if (elements == null) {
                return;
            }
            // Null is ignored and the current list is kept; a non-null list is stored by
            // reference, so later addElement calls add to the caller's list.
            mElements = elements;
        }

        public void addElement(BaseElement element) {
            if (element == null) {
                return;
            }
            mElements.add(element);
        }

        public abstract T build();

        protected abstract String getEventType();

    }
}
