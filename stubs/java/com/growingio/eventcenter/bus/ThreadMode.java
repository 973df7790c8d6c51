// Stand-in for the GrowingIO event center: the thread a subscriber method is called on.
package com.growingio.eventcenter.bus;

public enum ThreadMode {
    /** On the posting thread. */
    POSTING,
    /** On the main thread: directly when posted there, otherwise through the main looper. */
    MAIN
}
