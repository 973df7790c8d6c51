/*
 * Immutable snapshot of one popup's display record: every field is final and set once by the
 * constructor, so a changed count needs a new instance.
 */
package com.growingio.android.sdk.gtouch.data.entity;

/**
 * How often a popup was shown to the current user, when last, and whether it was clicked.
 */
public class PopupEventState {
    private final int id;
    private final int showCount;
    private final long showTimestamp;
    /**
     * Only a flag; the number of clicks is not kept.
     */
    private final boolean clicked;

    public PopupEventState(int id, int showCount, long showTimestamp, boolean clicked) {
        this.id = id;
        this.showCount = showCount;
        this.showTimestamp = showTimestamp;
        this.clicked = clicked;
    }

    public int getId() {
        return id;
    }

    public int getShowCount() {
        return showCount;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public boolean isClicked() {
        return clicked;
    }
}
