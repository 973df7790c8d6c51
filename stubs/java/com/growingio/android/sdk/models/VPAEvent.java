// Stand-in for the GrowingIO core SDK's base of the events it posts on the event bus.
package com.growingio.android.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VPAEvent {
    private final long mTime = System.currentTimeMillis();

    protected abstract String getType();

    /** The event as the core uploads it: type "t", time "tm", plus the subclass's keys. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", getType());
            json.put("tm", mTime);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
