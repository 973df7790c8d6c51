// Stand-in for xUtils' x: the library set-up; no xUtils module (database, http, image) is used here.
package org.xutils;

import android.app.Application;

public final class x {

    public static class Ext {

        public static void init(Application application) {
        }

        public static void setDebug(boolean isDebug) {
        }
    }
}
