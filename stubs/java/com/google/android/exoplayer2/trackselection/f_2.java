// Stand-in for the obfuscated ExoPlayer TrackSelectionArray: passed to listeners only; this player selects no tracks.
package com.google.android.exoplayer2.trackselection;

public class f_2 {
}
