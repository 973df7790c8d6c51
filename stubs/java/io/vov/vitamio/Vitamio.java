// Stand-in for Vitamio's set-up class: the real one unpacks native decoders; this player has none to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        // This is always true here; Vitamio's own class gives false until its native libraries are
        // unpacked.
        return true;
    }
}
