// Stand-in for the GrowingIO event center: a subscriber lists its methods and runs one by key.
package com.growingio.eventcenter.bus.meta;

import com.growingio.eventcenter.bus.SubscriberMethod;

public interface Subscriber {
    SubscriberMethod[] get$SubscriberMethods();

    void do$Action(String methodKey, Object event);
}
