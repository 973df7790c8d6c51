// Stand-in for the Alipay security SDK's worker started by b_2: runs the queued tasks, then clears b_2's thread.
package com.alipay.apmobilesecuritysdk.f;

public final class c_2 implements Runnable {
    private final b_2 queue;

    public c_2(b_2 queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            Runnable task;
            synchronized (queue) {
                task = queue.c.pollFirst();
                if (task == null) {
                    // Cleared under the queue's lock, so the next b_2.a(Runnable) starts a new worker.
                    queue.b = null;
                    return;
                }
            }
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
