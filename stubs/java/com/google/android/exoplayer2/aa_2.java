// Stand-in for the obfuscated ExoPlayer Player interface; a_2 is its event listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.f_2;

public interface aa_2 {

    /** Player events; every method has an empty default body. */
    interface a_2 {

        /** Timeline changed. */
        default void a(ak_2 timeline, Object manifest, int reason) {
        }

        /** Tracks changed. */
        default void a(TrackGroupArray trackGroups, f_2 trackSelections) {
        }

        /** Loading started or stopped. */
        default void h(boolean isLoading) {
        }

        /** playWhenReady or the playback state (1 idle, 2 buffering, 3 ready, 4 ended) changed. */
        default void a(boolean playWhenReady, int playbackState) {
        }

        /** Repeat mode changed. */
        default void d(int repeatMode) {
        }

        /** Shuffle mode changed. */
        default void i(boolean shuffleModeEnabled) {
        }

        /** Playback failed; the player is idle. */
        default void a(i_2 error) {
        }

        /** The position jumped (seek, period transition). */
        default void e(int reason) {
        }

        /** Playback speed changed. */
        default void a(y_2 playbackParameters) {
        }

        /** A seek was carried out. */
        default void j() {
        }
    }
}
