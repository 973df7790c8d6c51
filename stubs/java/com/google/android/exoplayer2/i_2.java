// Stand-in for the obfuscated ExoPlaybackException: field a is the error type (0 source, 1 renderer, 2 unexpected).
package com.google.android.exoplayer2;

public class i_2 extends Exception {
    public static final int TYPE_SOURCE = 0;
    public final int a;

    /**
     * This constructor is public here, while ExoPlaybackException's own constructor is private and
     * errors come from static factories such as createForSource.
     */
    public i_2(int type, Throwable cause) {
        super(cause);
        this.a = type;
    }
}
