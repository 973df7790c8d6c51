/*
 * Turns raw sensor angles into one of four screen orientations. It reports to the callback only
 * once the same orientation has been read continuously for more than 500 ms. enable() creates the
 * OrientationEventListener on first use and starts it. Each reading is classified by
 * toOrientation, then either restarts timing through resetTimer (new orientation) or adds elapsed
 * time through accumulateTime (same orientation). The fields orientation, stableMillis,
 * lastTimeMillis and lastRotation carry this state between readings. disable() stops the listener
 * but keeps it, so a later enable() restarts the same one.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;

public class OrientationManager {
    private Context context;
    private OrientationEventListener listener;
    private OrientationCallback callback;
    /**
     * Degrees on either side of 0, 90, 180 and 270 that still count as that orientation.
     */
    private int tolerance = 20;
    /**
     * Time the current orientation has been held; only grows through accumulateTime and goes back
     * to 0 on every orientation change.
     */
    private long stableMillis = 0;
    /**
     * 0 means no matching reading has been timed since the last reset.
     */
    private long lastTimeMillis = 0;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    /**
     * Starts at 1 (portrait) to match the initial PORTRAIT, so holding portrait from the start
     * fires no callback; only leaving portrait and coming back does.
     */
    private int lastRotation = 1;

    public OrientationManager(Context context, OrientationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void enable() {
        if (listener == null) {
            // Built only on the first enable(); SENSOR_DELAY_UI sets how often readings arrive.
            listener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Null readings neither reset nor add time, and lastTimeMillis is left
                    // untouched, so the next matching reading adds the whole span including the
                    // ignored ones.
                    ScreenOrientation screenOrientation = toOrientation(orientation);
                    if (screenOrientation == null) {
                        return;
                    }
                    // A differing reading adds nothing to the hold time: it becomes the new
                    // candidate and timing restarts. Example: portrait held 400 ms, then one
                    // landscape reading; landscape must now itself be held past 500 ms.
                    if (screenOrientation != OrientationManager.this.orientation) {
                        resetTimer();
                        OrientationManager.this.orientation = screenOrientation;
                    } else {
                        // The first call after a reset only records the timestamp and adds 0, so
                        // hold time is measured from the second matching reading.
                        accumulateTime();
                        //同一方向保持超过500ms才回调
                        if (stableMillis > 500) {
                            //回调值为ActivityInfo的屏幕方向常量：0横屏，1竖屏，9反向竖屏，8反向横屏
                            if (screenOrientation == ScreenOrientation.LANDSCAPE) {
                                // The lastRotation guard fires the callback once per change
                                // instead of on every reading after 500 ms; lastRotation is
                                // updated even when callback is null.
                                if (lastRotation != 0) {
                                    lastRotation = 0;
                                    if (callback != null) {
                                        callback.onRotationChanged(0, screenOrientation);
                                    }
                                }
                            } else if (screenOrientation == ScreenOrientation.PORTRAIT) {
                                if (lastRotation != 1) {
                                    lastRotation = 1;
                                    if (callback != null) {
                                        callback.onRotationChanged(1, screenOrientation);
                                    }
                                }
                            } else if (screenOrientation == ScreenOrientation.REVERSE_PORTRAIT) {
                                if (lastRotation != 9) {
                                    lastRotation = 9;
                                    if (callback != null) {
                                        callback.onRotationChanged(9, screenOrientation);
                                    }
                                }
                            } else if (screenOrientation == ScreenOrientation.REVERSE_LANDSCAPE) {
                                if (lastRotation != 8) {
                                    lastRotation = 8;
                                    if (callback != null) {
                                        callback.onRotationChanged(8, screenOrientation);
                                    }
                                }
                            }
                        }
                    }
                }
            };

        }

        // Also runs when the listener already exists, so enable() after disable() resumes the same
        // listener.
        listener.enable();
    }

    /**
     * Adds the time since the previous matching reading. Example after a reset, readings at 1000,
     * 1200 and 1800 ms: the first sets lastTimeMillis to 1000 and adds 0, then +200, then +600,
     * giving 800, which passes the 500 ms check.
     */
    private void accumulateTime() {
        long now = System.currentTimeMillis();
        if (lastTimeMillis == 0) {
            lastTimeMillis = now;
        }

        long deltaTime = now - lastTimeMillis;
        stableMillis += deltaTime;
        lastTimeMillis = now;
    }

    private void resetTimer() {
        lastTimeMillis = 0;
        stableMillis = 0;
    }

    @Nullable
    private ScreenOrientation toOrientation(int rotation) {

        // With tolerance 20, readings from 0 to 20 and from 340 to 359 count as portrait. -1
        // (orientation unknown, e.g. lying flat) and readings in the gaps, e.g. 45, give null and
        // are ignored.
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return null;
        }
        // Anything outside this range lies within tolerance of 0/360 and falls through to
        // portrait. Example: 100 gives |100-90| = 10, so REVERSE_LANDSCAPE; 250 gives |250-270| =
        // 20, so LANDSCAPE.
        if (rotation > tolerance && rotation < 360 - tolerance) {
            if (Math.abs(rotation - 180) <= tolerance) {
                return ScreenOrientation.REVERSE_PORTRAIT;
            } else if (Math.abs(rotation - 90) <= tolerance) {
                return ScreenOrientation.REVERSE_LANDSCAPE;
            } else if (Math.abs(rotation - 270) <= tolerance) {
                return ScreenOrientation.LANDSCAPE;
            } else {
                return null;
            }
        }

        return ScreenOrientation.PORTRAIT;
    }


    /**
     * Does nothing before the first enable(); otherwise stops readings, while the recorded
     * orientation and timers keep their values.
     */
    public void disable() {
        if (listener != null) {
            listener.disable();
        }
    }

    /**
     * Receives the ActivityInfo-style integer together with the matching enum value.
     */
    interface OrientationCallback {
        void onRotationChanged(int rotation, ScreenOrientation screenOrientation);
    }

    public enum ScreenOrientation {
        PORTRAIT, REVERSE_PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE
    }
}
