// Stand-in for the GrowingIO event center: one subscriber method, identified by its key.
package com.growingio.eventcenter.bus;

public class SubscriberMethod {
    final String methodName;
    final Class<?> eventType;
    final String key;
    final ThreadMode threadMode;
    final int priority;
    final boolean sticky;

    public SubscriberMethod(String methodName, Class<?> eventType, String key, ThreadMode threadMode, int priority,
                            boolean sticky) {
        this.methodName = methodName;
        this.eventType = eventType;
        this.key = key;
        this.threadMode = threadMode;
        this.priority = priority;
        this.sticky = sticky;
    }
}
