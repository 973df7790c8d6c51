/*
 * A single shared instance queues Runnables in c. The first enqueue, when there is no worker b,
 * starts a thread built from c_2 with this instance.
 */
package com.alipay.apmobilesecuritysdk.f;

import java.util.LinkedList;

public final class b_2 {
    private static b_2 a = new b_2();
    Thread b = null;
    LinkedList<Runnable> c = new LinkedList<>();

    public static b_2 a() {
        return a;
    }

    /**
     * Synchronized so the add to c and the null check on b cannot interleave between callers.
     */
    public final synchronized void a(Runnable r) {
        this.c.add(r);
        if (this.b == null) {
            this.b = new Thread(new c_2(this));
            this.b.start();
        }
    }
}
