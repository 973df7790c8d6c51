// Stand-in for the obfuscated ExoPlayer Timeline: passed to listeners only; this player reports none.
package com.google.android.exoplayer2;

/**
 * Empty here, while ExoPlayer's Timeline is an abstract class that describes the windows and
 * periods of the media.
 */
public class ak_2 {
}
