// Stand-in for the GrowingIO core SDK's monitor event builder; it is the event it builds, so a
// finished chain can be used as an Event.
package com.growingio.android.sdk.monitor.event;

public class EventBuilder extends Event {
    public EventBuilder withTag(String key, String value) {
        tags.put(key, value);
        return this;
    }

    public EventBuilder withLevel(Level level) {
        this.level = level;
        return this;
    }

    public EventBuilder withMessage(String message) {
        this.message = message;
        return this;
    }
}
