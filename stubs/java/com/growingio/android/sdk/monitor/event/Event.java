// Stand-in for the GrowingIO core SDK's monitor (error report) event: level, tags and message.
package com.growingio.android.sdk.monitor.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    public enum Level {
        WARNING,
        ERROR
    }

    Level level;
    String message;
    final Map<String, String> tags = new LinkedHashMap<>();

    public Level getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return "Event{level=" + level + ", tags=" + tags + ", message=" + message + '}';
    }
}
