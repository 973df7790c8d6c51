// Stand-in for the GrowingIO event center bus: delivers each posted event to every registered
// subscriber method whose event type matches, higher priority first.
package com.growingio.eventcenter.bus;

import android.os.Handler;
import android.os.Looper;

import com.growingio.eventcenter.bus.meta.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscriber> mSubscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add((Subscriber) subscriber);
        }
    }

    public void post(final Object event) {
        final List<Object[]> targets = new ArrayList<>();
        for (Subscriber subscriber : mSubscribers) {
            for (SubscriberMethod method : subscriber.get$SubscriberMethods()) {
                if (method.eventType.isInstance(event)) {
                    targets.add(new Object[]{subscriber, method});
                }
            }
        }
        // Stable sort: equal priorities keep registration order.
        Collections.sort(targets, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((SubscriberMethod) b[1]).priority - ((SubscriberMethod) a[1]).priority;
            }
        });
        for (Object[] target : targets) {
            final Subscriber subscriber = (Subscriber) target[0];
            final SubscriberMethod method = (SubscriberMethod) target[1];
            if (method.threadMode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        subscriber.do$Action(method.key, event);
                    }
                });
            } else {
                subscriber.do$Action(method.key, event);
            }
        }
    }
}
