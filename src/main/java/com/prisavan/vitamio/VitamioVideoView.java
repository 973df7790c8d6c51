/*
 * Wraps a Vitamio MediaPlayer in a FrameLayout and tracks its state in flags, so callers may ask
 * to play before preparation has finished. setVideoPath1 decodes an address and opens it
 * asynchronously. The prepared callback set in the constructor then seeks to the saved position
 * (recorded lessons only), starts playback if startPlayback was called in the meantime, and
 * forwards to the caller's listener. setFullscreen swaps the orientation and the parent layout's
 * size, while the controller's share and download taps go to the listeners or to the video
 * download manager. The network receiver created at construction is unregistered by
 * stopPlayback(true) or on detachment.
 */
package com.prisavan.vitamio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisavan.exoplayer.NetWorkReceiver;
import com.prisavan.offline.VideoDownloadManager;

import java.io.IOException;
import java.net.URLDecoder;

import io.vov.vitamio.MediaPlayer;

/**
 * Vitamio lesson player view of the old players. It plays the video code (a URL-encoded address)
 * in a Vitamio MediaPlayer, resumes at the last position, goes full screen (landscape, the parent
 * layout filling the screen) and tells its listeners about the network (Wi-Fi = can play), the
 * size, share and download taps. getTag() is the view itself, which answers getDownloadUrl().
 */
public class VitamioVideoView extends FrameLayout implements NetWorkReceiver.NetworkChangeListener {

    /**
     * Created once in the constructor; nothing here makes a new player after stopPlayback(true)
     * has released this one.
     */
    protected MediaPlayer player;
    private VitamioMediaController controller;
    private FrameLayout parentLayout;
    /**
     * The parent layout's width and height, saved on entering full screen and put back on leaving
     * it; null until the first switch to full screen.
     */
    private ViewGroup.LayoutParams portraitParams;
    private NetWorkReceiver networkReceiver;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private DownloadListener downloadListener;
    private NetworkChangeListener networkListener;
    private ScaleChangeListener scaleListener;
    private ShareListener shareListener;
    /**
     * path is the still-encoded code last opened and is null after stopPlayback; videocode is only
     * handed out by getDownloadUrl.
     */
    private String videocode, path, title, kpid, courseId;
    /**
     * Seeked to on every preparation of a recorded lesson; ignored while living or when 0 or less.
     */
    private long lastPosition;
    /**
     * prepared means the current path finished preparing; startWhenPrepared records a start asked
     * for before that; userPaused records the user's pause, which resumePlayback respects.
     */
    private boolean living, fullscreen, prepared, startWhenPrepared, userPaused;
    /**
     * Set through setTag(int) and stored as text with each queued download.
     */
    private int mode;

    public VitamioVideoView(Context context) {
        this(context, null);
    }

    public VitamioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new MediaPlayer(context);
        // Runs after every successful prepareAsync; the seek comes before start so a resumed
        // lesson begins at the saved point, and live streams are never seeked.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (!living && lastPosition > 0) {
                mp.seekTo(lastPosition);
            }
            if (startWhenPrepared) {
                mp.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        // isInEditMode is true only inside layout tools, where no network receiver is registered.
        if (!isInEditMode()) {
            networkReceiver = new NetWorkReceiver(context, this);
        }
    }

    /**
     * The lesson and course being played.
     */
    public void initVideo(String kpid, String courseId) {
        this.kpid = kpid;
        this.courseId = courseId;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    /**
     * Opens the address (URL-encoded as the server sends it) and prepares it.
     */
    public void setVideoPath1(String code) {
        // Reopening the same encoded code does nothing, so a repeated play call keeps the current
        // player and position; a null code is ignored.
        if (code == null || code.equals(path)) {
            return;
        }
        path = code;
        prepared = false;
        try {
            // reset returns the player to idle, which setDataSource needs after an earlier source;
            // decoding turns, for example, %3A%2F%2F into ://.
            player.reset();
            player.setDataSource(URLDecoder.decode(code, "UTF-8"));
            // Returns at once; the prepared listener from the constructor finishes the work.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // The controller may not be attached yet, so the retry prompt is shown only when one
            // is.
            if (controller != null) {
                controller.showRetryPrompt();
            }
        }
    }

    /**
     * Plays the code with its title as soon as it is prepared.
     */
    public void play(String code, String title) {
        this.title = title;
        // A new code clears prepared, so startPlayback below only records startWhenPrepared; with
        // the same code already prepared, playback starts at once.
        setVideoPath1(code);
        startPlayback();
    }

    public void setVideoLastPostion(long position) {
        this.lastPosition = position;
    }

    public void startPlayback() {
        userPaused = false;
        // Before preparation the start is kept as a wish for the prepared callback instead of
        // being sent to the player.
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pausePlayback() {
        userPaused = true;
        // Clearing the pending start keeps a pause made during preparation from being undone by
        // the prepared callback.
        startWhenPrepared = false;
        player.pause();
    }

    /**
     * Back on screen: playback goes on unless the user paused it.
     */
    public void resumePlayback(int flag) {
        // Starts only a prepared player that the user did not pause and that is not already
        // playing.
        if (prepared && !userPaused && !player.isPlaying()) {
            player.start();
        }
    }

    public void stopPlayback(boolean release) {
        player.stop();
        prepared = false;
        // Clearing path lets setVideoPath1 open the same code again after a stop.
        path = null;
        if (release) {
            // Release ends the player's life; the network receiver is also unregistered and
            // dropped.
            player.release();
            if (networkReceiver != null) {
                networkReceiver.unregister();
                networkReceiver = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) {
            networkReceiver.unregister();
            // Nulling the receiver keeps a later stopPlayback(true) from unregistering it a second
            // time.
            networkReceiver = null;
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return videocode;
    }

    /**
     * Returns the view itself rather than a stored tag, so code reading getTag() reaches
     * getDownloadUrl and the other getters.
     */
    @Override
    public VitamioVideoView getTag() {
        return this;
    }

    /**
     * 1 for a live class, 0 for a recorded one.
     */
    public void setTag(int mode) {
        this.mode = mode;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public void setParentLayout(FrameLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setMediaController(VitamioMediaController controller) {
        this.controller = controller;
        // Links both ways: the controller gets this view, so its share and download taps reach
        // share() and download().
        controller.setVideoView(this);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Orientation is requested only when the context is itself an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (parentLayout != null && parentLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            if (fullscreen) {
                // Copies the current size before switching to MATCH_PARENT. Calls are expected to
                // alternate, because a second true in a row would save the full-screen size as the
                // one to restore.
                portraitParams = new ViewGroup.LayoutParams(params.width, params.height);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (portraitParams != null) {
                params.width = portraitParams.width;
                params.height = portraitParams.height;
            }
            // Setting the params again makes the parent lay itself out with the new size.
            parentLayout.setLayoutParams(params);
        }
        if (scaleListener != null) {
            // isOriginalSize is the inverse of fullscreen.
            scaleListener.onScaleChanged(!fullscreen);
        }
    }

    /**
     * Share tapped in the controller.
     */
    void share() {
        if (shareListener != null) {
            shareListener.onShareClicked(fullscreen);
        }
    }

    /**
     * Download tapped in the controller: the listener's addresses are queued for caching.
     */
    void download() {
        if (downloadListener == null) {
            return;
        }
        for (String url : downloadListener.getUrlList()) {
            // Each address is queued under the current title; without a kpid the address itself
            // serves as the id, and mode is stored as "0" or "1".
            VideoDownloadManager.getInstance().addNewDownload(url, title, kpid != null ? kpid : url, String.valueOf(mode), courseId);
        }
    }

    @Override
    public void onNetworkChanged(int state) {
        if (networkListener != null) {
            // Only state 1 reports canPlay true; every other value reports false.
            networkListener.onNetworkChanged(state == 1);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setDownLoadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public void setNetWorkChangeListener(NetworkChangeListener listener) {
        this.networkListener = listener;
    }

    public void setOnScaleChangeListener(ScaleChangeListener listener) {
        this.scaleListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    public interface DownloadListener {
        String[] getUrlList();
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean canPlay);
    }

    public interface ScaleChangeListener {
        void onScaleChanged(boolean isOriginalSize);
    }

    public interface ShareListener {
        void onShareClicked(boolean fullscreen);
    }
}
