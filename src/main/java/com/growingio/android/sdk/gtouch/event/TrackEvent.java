/*
 * Immutable message for one tracked action. It holds the action, its type, optional JSON variables
 * and the expiry time that the pipeline checks before showing a popup. Equality and hashing use
 * only action and type. As a result, queue lookups treat events with the same pair as the same
 * event, whatever their variables or expiry.
 */
package com.growingio.android.sdk.gtouch.event;

import org.json.JSONObject;

/**
 * Track Event 消息体
 */

public class TrackEvent {
    public static final String EVENT_TYPE_CUSTOM = "custom";
    public static final String EVENT_TYPE_SYSTEM = "system";
    public static final String SYSTEM_EVENT_APP_OPEN = "appOpen";
    private final String mAction;
    private final String mType;
    private final JSONObject mVariables;
    /**
     * Compared with TimeUtil.getMeasuringTime by the consumer; a value at or below the current
     * measuring time means expired.
     */
    private final long mExpiringTime;

    public TrackEvent(String action, String type, JSONObject variables, long expiringTime) {
        mAction = action;
        mType = type;
        mVariables = variables;
        mExpiringTime = expiringTime;
    }

    public JSONObject getVariables() {
        return mVariables;
    }

    public String getAction() {
        return mAction;
    }

    public String getType() {
        return mType;
    }

    public long getExpiringTime() {
        return mExpiringTime;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackEvent that = (TrackEvent) o;

        // The comparison handles null, so two events whose actions are both null count as equal
        // here.
        if (mAction != null ? !mAction.equals(that.mAction) : that.mAction != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, combined with a multiplier of 31; a null field
        // contributes 0.
        int result = mAction != null ? mAction.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TrackEvent{" +
                "mAction='" + mAction + '\'' +
                ", mType='" + mType + '\'' +
                ", mVariables=" + mVariables +
                ", mExpiringTime=" + mExpiringTime +
                '}';
    }
}
