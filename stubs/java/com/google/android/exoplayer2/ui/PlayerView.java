// Stand-in for ExoPlayer's PlayerView: shows no video; inflates the app's player layout (R.layout.exo_player_view,
// whose PlayerControlView holds the controls), shows/hides the controls (b()/k(), or a tap) and keeps the resize mode.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.j_2;
import com.prisavan.R;

public class PlayerView extends FrameLayout {
    private PlayerControlView controller;
    private j_2 player;
    private int resizeMode;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.exo_player_view, this);
        for (int i = 0; i < getChildCount() && controller == null; i++) {
            if (getChildAt(i) instanceof PlayerControlView) {
                controller = (PlayerControlView) getChildAt(i);
            }
        }
    }

    public void setPlayer(j_2 player) {
        // The player is only stored here, while ExoPlayer's PlayerView also attaches it to its
        // video surface and its controls.
        this.player = player;
    }

    public void setControllerVisibilityListener(PlayerControlView.b_2 listener) {
        if (controller != null) {
            controller.setVisibilityListener(listener);
        }
    }

    /** 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom. */
    public void setResizeMode(int resizeMode) {
        // The mode is only stored here, while ExoPlayer's PlayerView applies it to the frame that
        // holds the video.
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** Shows the controls. */
    public void b() {
        if (controller != null) {
            controller.show();
        }
    }

    /** Hides the controls. */
    public void k() {
        if (controller != null) {
            controller.hide();
        }
    }

    /** A tap toggles the controls; the whole gesture is taken so subclasses see it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player == null || controller == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller.getVisibility() == VISIBLE) {
                k();
            } else {
                b();
            }
        }
        // Every touch action is consumed here, while ExoPlayer's PlayerView returns false for any
        // action other than a down.
        return true;
    }
}
