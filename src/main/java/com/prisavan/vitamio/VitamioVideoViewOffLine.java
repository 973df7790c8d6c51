/*
 * Adds a single pause switch for cached videos. true goes through pausePlayback, so it counts as a
 * user pause and cancels any pending start; false goes through startPlayback, which starts at once
 * or after preparation.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Vitamio view for cached (local) videos; BaseVideoViewActivity pauses it when another screen
 * opens.
 */
public class VitamioVideoViewOffLine extends VitamioVideoView {

    public VitamioVideoViewOffLine(Context context) {
        super(context);
    }

    public VitamioVideoViewOffLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaused(boolean paused) {
        if (paused) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }
}
