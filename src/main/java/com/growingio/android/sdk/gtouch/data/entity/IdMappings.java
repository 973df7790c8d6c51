/*
 * Holds the two server-side mapping ids, filled by fromJson or by the setters; they are plain
 * longs and are never checked.
 */
package com.growingio.android.sdk.gtouch.data.entity;

import org.json.JSONObject;

/**
 * Server-side ids mapped to this device and app user; 0 means no mapping.
 */
public class IdMappings {
    private long mappingDeviceId;
    private long mappingAppUserId;

    public long getMappingDeviceId() {
        return mappingDeviceId;
    }

    public void setMappingDeviceId(long mappingDeviceId) {
        this.mappingDeviceId = mappingDeviceId;
    }

    public long getMappingAppUserId() {
        return mappingAppUserId;
    }

    public void setMappingAppUserId(long mappingAppUserId) {
        this.mappingAppUserId = mappingAppUserId;
    }

    /**
     * Missing keys read as 0. A null object gives null.
     */
    public static IdMappings fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        IdMappings idMappings = new IdMappings();
        // optLong yields 0 for an absent key or a value that is not a number, so a partial object
        // still gives an instance.
        idMappings.mappingDeviceId = object.optLong("mappingDeviceId");
        idMappings.mappingAppUserId = object.optLong("mappingAppUserId");
        return idMappings;
    }

    @Override
    public String toString() {
        // Lets a mapping print readably when it is logged, for example inside
        // TouchEventConfig.toString.
        return "IdMappings{" +
                "mappingDeviceId=" + mappingDeviceId +
                ", mappingAppUserId=" + mappingAppUserId +
                '}';
    }
}
