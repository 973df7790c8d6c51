/*
 * Holds the track host and message host strings, with setters that return the same instance so
 * they can be chained; clone builds a new instance and copies both fields instead of using
 * Object.clone.
 */
package com.growingio.android.sdk.gpush.core.config;

public class GPushConfig implements Cloneable {
    private String mTrackHost;
    private String mMessageHost;

    public GPushConfig() {
    }

    public String getTrackHost() {
        return mTrackHost;
    }

    public GPushConfig setTrackHost(String trackHost) {
        mTrackHost = trackHost;
        return this;
    }

    public String getMessageHost() {
        return mMessageHost;
    }

    public GPushConfig setMessageHost(String messageHost) {
        mMessageHost = messageHost;
        return this;
    }

    @Override
    public GPushConfig clone() {
        // Strings are immutable, so copying the references gives an independent copy.
        return new GPushConfig().setMessageHost(mMessageHost).setTrackHost(mTrackHost);
    }
}
