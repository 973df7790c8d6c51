/*
 * Subclasses supply the player through getVideoPlayer, which may return null. Each lifecycle step
 * checks for that, so a screen whose player is not built yet still pauses and closes without
 * error. The hooks default to empty or to BaseActivity's behaviour, so a subclass overrides only
 * what it needs.
 */
package com.prisavan.exoplayer;

import android.os.Message;

import com.prisavan.activities.BaseActivity;

import org.json.JSONObject;

/**
 * Base of the two ExoPlayer screens. BaseActivity's reply hooks arrive here as
 * handleResponse(JSONObject, int) / handleError(int, int, String), handler messages as
 * handleMessage2, and the player from getVideoPlayer() is paused and released with the screen.
 */
public abstract class BaseExoPlayActivity extends BaseActivity {

    /**
     * Called on every pause and destroy, so it should keep returning the same player, or null when
     * there is none.
     */
    public abstract ExoVideoView getVideoPlayer();

    @Override
    protected void onMessageReceived(Message msg) {
        handleMessage2(msg);
    }

    /**
     * Empty by default, so any message the subclass does not handle is dropped.
     */
    protected void handleMessage2(Message msg) {
    }

    @Override
    protected void handleJsonResponse(JSONObject json, int requestCode) {
        handleResponse(json, requestCode);
    }

    /**
     * Empty by default: a successful reply does nothing unless a subclass overrides this.
     */
    protected void handleResponse(JSONObject response, int requestCode) {
    }

    @Override
    protected void handleResponseError(int requestCode, int errCode, String errMsg) {
        handleError(requestCode, errCode, errMsg);
    }

    /**
     * Default: BaseActivity's handling, an alert with the server's message.
     */
    protected void handleError(int requestCode, int errCode, String errMsg) {
        // Calls the superclass version directly, because calling handleResponseError on this
        // object would come back to handleError and loop forever.
        super.handleResponseError(requestCode, errCode, errMsg);
    }

    @Override
    public void onPause() {
        // BaseActivity's pause runs first, then the player pauses.
        super.onPause();
        if (getVideoPlayer() != null) {
            getVideoPlayer().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released first, then BaseActivity runs its own teardown.
        if (getVideoPlayer() != null) {
            getVideoPlayer().release();
        }
        super.onDestroy();
    }
}
