// Stand-in for Vitamio's MediaPlayer: decodes and shows nothing, but keeps the player's state: prepared, playing,
// position (advancing with the clock while playing) and duration (from the platform's media metadata reader when it
// knows it; under Robolectric that is ShadowMediaMetadataRetriever, so nothing is fetched).
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private long duration;
    // position at anchorTime (uptime ms)
    private long position;
    private long anchorTime;

    public MediaPlayer(Context context) {
        this.context = context;
    }

    public void setDataSource(String path) throws IOException {
        reset();
        uri = Uri.parse(path);
    }

    /** Reads the media's duration, then reports prepared on the main thread; an unreadable source stays unprepared. */
    public void prepareAsync() {
        // A source that cannot be read is only logged here and prepare never completes; Vitamio's
        // player reports such failures to an OnErrorListener, which this stub does not have.
        handler.post(() -> {
            if (uri == null) {
                return;
            }
            try {
                duration = readDuration(context, uri);
            } catch (IOException e) {
                io.vov.vitamio.utils.Log.e("cannot open " + uri + ": " + e);
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        anchorTime = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
        position = 0;
    }

    public void reset() {
        stop();
        uri = null;
        duration = 0;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - anchorTime;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /** The duration in ms, 0 while unknown. */
    public long getDuration() {
        return duration;
    }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        anchorTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        // With no known duration, no completion is ever posted, so playback never ends on its own;
        // a decoding player reports completion at the end of the stream.
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    private void complete() {
        position = duration;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private static long readDuration(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && !new File(uri.getPath()).exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
