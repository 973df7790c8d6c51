// Stand-in for the obfuscated ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public final class k_2 {

    public static j_2 a(Context context) {
        return new j_2(context);
    }
}
