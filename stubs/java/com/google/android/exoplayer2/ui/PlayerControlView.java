// Stand-in for ExoPlayer's PlayerControlView: the container of the player's controls (its children come from the
// layout); shown and hidden by PlayerView, telling its b_2 listener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {

    /** Told when the controls are shown or hidden. */
    public interface b_2 {
        void a(int visibility);
    }

    private b_2 visibilityListener;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Nothing is inflated here, while ExoPlayer's PlayerControlView inflates its own control
        // layout and wires its buttons to the player.
        super(context, attrs, defStyleAttr);
    }

    void setVisibilityListener(b_2 listener) {
        this.visibilityListener = listener;
    }

    void show() {
        // No hide timeout is scheduled here, while ExoPlayer's controls hide themselves after a
        // timeout.
        changeVisibility(VISIBLE);
    }

    void hide() {
        changeVisibility(GONE);
    }

    private void changeVisibility(int visibility) {
        if (getVisibility() == visibility) {
            return;
        }
        setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.a(visibility);
        }
    }
}
