// Stand-in for the obfuscated companion of aa_2.a_2 that holds the listener's default (empty) bodies.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.f_2;

public final class ab_2 {

    public static void a(aa_2.a_2 listener, ak_2 timeline, Object manifest, int reason) {
    }

    public static void a(aa_2.a_2 listener, TrackGroupArray trackGroups, f_2 trackSelections) {
    }

    public static void a(aa_2.a_2 listener, y_2 playbackParameters) {
    }

    /** Repeat mode changed. */
    public static void a(aa_2.a_2 listener, int repeatMode) {
    }

    /** Position discontinuity. */
    public static void b(aa_2.a_2 listener, int reason) {
    }

    /** Loading changed. */
    public static void a(aa_2.a_2 listener, boolean isLoading) {
    }

    /** Shuffle mode changed. */
    public static void b(aa_2.a_2 listener, boolean shuffleModeEnabled) {
    }

    /** Seek processed. */
    public static void a(aa_2.a_2 listener) {
    }
}
