/*
 * Custom analytics event carrying a page, page view time, event name, optional number and optional
 * variable object. Values are set on EventBuilder, copied into the immutable event by the private
 * constructor, and toJsonObject adds them to the shared keys produced by BaseEvent.
 */
package com.growingio.android.sdk.gpush.core.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends BaseEvent {
    private static final String EVENT_TYPE = "cstm";
    // The page key
    private static final String KEY_PAGE = "p";
    // The pageViewTime key
    private static final String KEY_PAGE_VIEW_TIME = "ptm";
    // The event name key
    private static final String KEY_EVENT_NAME = "n";
    // The parameter key for the number
    private static final String KEY_EVENT_NUMBER = "num";
    // The variable key
    private static final String KEY_EVENT_VARIABLE = "var";

    private final String mPage;
    private final long mPageViewTime;
    private final String mEventName;
    private final Number mEventNumber;
    private final JSONObject mEventVariable;

    /**
     * Reachable only through EventBuilder.build(), which passes the builder so that both this
     * constructor and the base constructor read its fields.
     */
    private CustomEvent(EventBuilder builder) {
        super(builder);
        mPage = builder.mPage;
        mPageViewTime = builder.mPageViewTime;
        mEventName = builder.mEventName;
        mEventNumber = builder.mEventNumber;
        mEventVariable = builder.mEventVariable;
    }

    public String getEventName() {
        return mEventName;
    }

    public Number getEventNumber() {
        return mEventNumber;
    }

    public JSONObject getEventVariable() {
        return mEventVariable;
    }

    @Override
    public JSONObject toJsonObject() {
        // Starts from the base keys, then adds the custom ones; on a JSON error the stack trace is
        // printed and the partial object is returned.
        final JSONObject result = super.toJsonObject();
        try {
            // The page is omitted when null or empty, while the view time is always written, as 0
            // if it was never set.
            if (!TextUtils.isEmpty(mPage)) {
                result.put(KEY_PAGE, mPage);
            }
            result.put(KEY_PAGE_VIEW_TIME, mPageViewTime);
            result.put(KEY_EVENT_NAME, mEventName);
            if (mEventNumber != null) {
                result.put(KEY_EVENT_NUMBER, mEventNumber);
            }
            // The variable is written only when it is non-null and has at least one entry; for
            // example, number 3 with an empty variable yields num 3 and no var key.
            if (mEventVariable != null && mEventVariable.length() > 0) {
                result.put(KEY_EVENT_VARIABLE, mEventVariable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static final class EventBuilder extends BaseEventBuilder<CustomEvent> {
        private String mPage;
        private long mPageViewTime = 0;
        private String mEventName;
        private Number mEventNumber;
        private JSONObject mEventVariable;

        public EventBuilder setPage(String page) {
            mPage = page;
            return this;
        }

        public EventBuilder setPageViewTime(long pageViewTime) {
            mPageViewTime = pageViewTime;
            return this;
        }

        public EventBuilder setEventName(String name) {
            mEventName = name;
            return this;
        }

        public EventBuilder setEventNumber(Number number) {
            mEventNumber = number;
            return this;
        }

        public EventBuilder setEventVariable(JSONObject variable) {
            mEventVariable = variable;
            return this;
        }

        @Override
        public CustomEvent build() {
            return new CustomEvent(this);
        }

        @Override
        protected String getEventType() {
            return "cstm";
        }
    }
}
