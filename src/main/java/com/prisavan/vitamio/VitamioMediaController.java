/*
 * Touches on the overlay pass through a GestureDetector to the VitamioVideoView given by
 * setVideoView, and the share and download buttons call that same view. Until it is set, taps and
 * buttons do nothing. The host drives infoText through the show and hide methods and supplies its
 * click listener.
 */
package com.prisavan.vitamio;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Controls laid over a VitamioVideoView (views made in code): the prompt line infoText ("点击播放",
 * "加载失败，点击重试"), 分享 and 下载 at the top. A tap pauses or plays; a double tap switches full
 * screen and tells the FullscreenListener.
 */
public class VitamioMediaController extends FrameLayout {

    /**
     * Public, so callers can change the prompt directly; the show methods set its text and make it
     * visible.
     */
    public TextView infoText;
    private VitamioVideoView videoView;
    private FullscreenListener fullscreenListener;
    private final GestureDetector gestures;

    public VitamioMediaController(Context context) {
        this(context, null);
    }

    public VitamioMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoText = new TextView(context);
        infoText.setTextColor(Color.WHITE);
        infoText.setGravity(Gravity.CENTER);
        infoText.setVisibility(GONE);
        // Centred over the video and hidden until a prompt is shown.
        addView(infoText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LinearLayout bar = new LinearLayout(context);
        TextView share = new TextView(context);
        share.setText("分享");
        share.setTextColor(Color.WHITE);
        share.setOnClickListener(v -> {
            if (videoView != null) videoView.share();
        });
        TextView download = new TextView(context);
        download.setText("下载");
        download.setTextColor(Color.WHITE);
        download.setOnClickListener(v -> {
            if (videoView != null) videoView.download();
        });
        bar.addView(share);
        bar.addView(download);
        // Pinned to the top end corner and drawn above infoText, since it is added later.
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouchEvent report the down as handled, so this view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (videoView != null) {
                    if (videoView.isPlaying()) videoView.pausePlayback();
                    else videoView.startPlayback();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (videoView != null) {
                    videoView.setFullscreen(!videoView.isFullscreen());
                    if (fullscreenListener != null) {
                        // Reports the state after the switch; the second argument is always false
                        // here.
                        fullscreenListener.onPlayStateChanged(videoView.isFullscreen(), false);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Package-private, so only code in this package attaches the video view.
     */
    void setVideoView(VitamioVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first; the frame's own handling runs only when the detector returns
        // false.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setonDoubleOnclick(FullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /**
     * Clicks on the prompt go only to this listener; the overlay doesn't act on them itself.
     */
    public void setFlowTextOnClickListener(View.OnClickListener listener) {
        infoText.setOnClickListener(listener);
    }

    public void showPlayPrompt() {
        infoText.setText("点击播放");
        infoText.setVisibility(VISIBLE);
    }

    public void showRetryPrompt() {
        infoText.setText("加载失败，点击重试");
        infoText.setVisibility(VISIBLE);
    }

    public void hideFlowText() {
        infoText.setVisibility(GONE);
    }

    public interface FullscreenListener {
        void onPlayStateChanged(boolean fullscreen, boolean lockOrientation);
    }
}
