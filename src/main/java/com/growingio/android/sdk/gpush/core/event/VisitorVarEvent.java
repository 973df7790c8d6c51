/*
 * Visitor-variable event made of BaseEvent's shared keys plus one var object holding visitor
 * attributes, built through EventBuilder.
 */
package com.growingio.android.sdk.gpush.core.event;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorVarEvent extends BaseEvent {
    private static final String TAG = "VisitorVarEvent";
    private static final String EVENT_TYPE = "vstr";
    // The variable key
    private static final String KEY_VISITOR_VARIABLE = "var";

    private final JSONObject mVisitorVariable;

    private VisitorVarEvent(EventBuilder builder) {
        super(builder);
        mVisitorVariable = builder.mVisitorVariable;
    }

    public JSONObject getVisitorVariable() {
        return mVisitorVariable;
    }

    @Override
    public JSONObject toJsonObject() {
        final JSONObject result = super.toJsonObject();
        try {
            // The var key is always written; the builder never stores null, so an unset variable
            // is sent as an empty object.
            result.put(KEY_VISITOR_VARIABLE, mVisitorVariable);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }

        return result;
    }

    public static final class EventBuilder extends BaseEventBuilder<VisitorVarEvent> {
        private JSONObject mVisitorVariable = new JSONObject();

        public EventBuilder setVisitorVariable(JSONObject variable) {
            // Null is ignored so the default empty object stays in place.
            if (variable == null) {
                return this;
            }
            mVisitorVariable = variable;
            return this;
        }

        @Override
        public VisitorVarEvent build() {
            return new VisitorVarEvent(this);
        }

        @Override
        protected String getEventType() {
            return EVENT_TYPE;
        }
    }
}
