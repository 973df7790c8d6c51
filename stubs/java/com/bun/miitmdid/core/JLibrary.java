// Stand-in for the MSA device-id SDK's JLibrary: the real one loads a native library; here there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
