// Stand-in for the obfuscated ExoPlayer PlaybackParameters: field a is the playback speed.
package com.google.android.exoplayer2;

public class y_2 {
    public final float a;

    /**
     * Only the speed is kept here, while ExoPlayer's PlayerParameters also holds the pitch.
     */
    public y_2(float speed) {
        this.a = speed;
    }
}
