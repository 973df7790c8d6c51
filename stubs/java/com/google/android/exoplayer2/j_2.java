// Stand-in for the obfuscated ExoPlayer (SimpleExoPlayer): decodes and shows nothing, but keeps the player's state
// (1 idle, 2 buffering, 3 ready, 4 ended), playWhenReady, speed, position (advancing with the clock while playing)
// and duration (from the media source when known), and tells its listeners as a player does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class j_2 implements aa_2 {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<aa_2.a_2> listeners = new ArrayList<>();
    private final Runnable loaded = this::onLoaded;
    private final Runnable ended = this::onEnded;
    private g_2 source;
    private int state = 1;
    private boolean playWhenReady;
    private float speed = 1f;
    private long duration = TIME_UNSET;
    // position at anchorTime (uptime ms)
    private long position;
    private long anchorTime;

    /**
     * The context is ignored in this stub, while ExoPlayer's SimpleExoPlayer uses it to build the
     * renderers that decode and show the media.
     */
    j_2(Context context) {
    }

    /** Adds a listener. */
    public void a(aa_2.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the media source: buffering now, ready (or failed) once it is opened on the main thread. */
    public void a(g_2 mediaSource) {
        source = mediaSource;
        position = 0;
        duration = TIME_UNSET;
        load();
    }

    /** Sets playWhenReady. */
    public void a(boolean play) {
        fixPosition();
        boolean changed = playWhenReady != play;
        playWhenReady = play;
        scheduleEnd();
        if (changed) {
            notifyState();
        }
    }

    /** Seeks to positionMs. */
    public void a(long positionMs) {
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        anchorTime = SystemClock.uptimeMillis();
        if (state == 4) {
            state = 3;
            notifyState();
        }
        scheduleEnd();
    }

    /** Seeks to the default position (the start). */
    public void a() {
        a(0L);
    }

    /** Retries: an idle player opens its media source again, keeping the position. */
    public void b_() {
        if (state == 1 && source != null) {
            load();
        }
    }

    /** Sets the playback speed. */
    public void a(y_2 parameters) {
        fixPosition();
        speed = parameters.a;
        scheduleEnd();
        for (aa_2.a_2 l : new ArrayList<>(listeners)) {
            l.a(parameters);
        }
    }

    /** The playback state. */
    public int j() {
        return state;
    }

    /** playWhenReady. */
    public boolean l() {
        return playWhenReady;
    }

    /** Releases the player: no further events. */
    public void p() {
        fixPosition();
        handler.removeCallbacks(loaded);
        handler.removeCallbacks(ended);
        listeners.clear();
        source = null;
        state = 1;
    }

    /** Duration in ms, TIME_UNSET while unknown. */
    public long s() {
        return duration;
    }

    /** Current position in ms. */
    public long t() {
        if (state != 3 || !playWhenReady) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - anchorTime) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** Buffered position in ms: all of a media of known duration, else the current position. */
    public long u() {
        // Here, once the player is ready, all of a media of known duration counts as buffered,
        // while ExoPlayer reports how far its loader has actually read.
        return state == 3 || state == 4 ? (duration > 0 ? duration : t()) : position;
    }

    private void load() {
        handler.removeCallbacks(ended);
        state = 2;
        notifyState();
        handler.post(loaded);
    }

    private void onLoaded() {
        try {
            // The media is opened on the main thread in this stub, while ExoPlayer loads media on
            // its own playback and loading threads.
            duration = source.open();
        } catch (IOException e) {
            state = 1;
            i_2 error = new i_2(i_2.TYPE_SOURCE, e);
            for (aa_2.a_2 l : new ArrayList<>(listeners)) {
                l.a(error);
            }
            notifyState();
            return;
        }
        if (duration > 0 && position > duration) {
            position = duration;
        }
        anchorTime = SystemClock.uptimeMillis();
        state = 3;
        notifyState();
        scheduleEnd();
    }

    private void onEnded() {
        position = duration;
        state = 4;
        notifyState();
    }

    private void fixPosition() {
        position = t();
        anchorTime = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(ended);
        if (state == 3 && playWhenReady && duration > 0) {
            handler.postDelayed(ended, (long) (Math.max(0, duration - position) / speed));
        }
    }

    private void notifyState() {
        for (aa_2.a_2 l : new ArrayList<>(listeners)) {
            l.a(playWhenReady, state);
        }
    }
}
