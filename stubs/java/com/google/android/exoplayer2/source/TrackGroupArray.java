// Stand-in for ExoPlayer's TrackGroupArray: passed to listeners only; this player reports no tracks.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
