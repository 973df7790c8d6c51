/*
 * Draws a spinning progress arc. An endless 1332 ms linear animator turns rotation from 0 to 360
 * degrees and redraws on every frame, and each repeat moves on to the next colour. Callers set the
 * arc's start and end trims and the arrow scale. draw() offsets the trimmed arc by the current
 * rotation and, when the arrow scale is positive, adds a filled triangle at the arc's end. start()
 * and stop() drive the animator, and setSize picks a 56 dp or a 40 dp circle.
 */
package com.prisavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning progress arc with an arrow head; each turn takes the next of its colours.
 */
public class ProgressDrawable extends Drawable implements Animatable {
    /**
     * Size codes for setSize: LARGE picks the 56 dp circle with a 3 dp stroke, and any other
     * value, DEFAULT included, picks 40 dp with 2.5 dp.
     */
    private static final int LARGE = 0;
    private static final int DEFAULT = 1;

    private final View parent;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF bounds = new RectF();
    /**
     * One run goes from 0 to 1, which the update listener scales to one full turn of rotation.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Colour used until setColors is called: a single opaque black entry.
     */
    private int[] colors = {0xff000000};
    /**
     * Index into colors for the current turn; setColors and start set it back to 0.
     */
    private int colorIndex;
    private float startTrim;
    private float endTrim;
    private float arrowScale;
    private int alpha = 255;
    /**
     * Current spin in degrees, from 0 up to 360. It is added to the start trim when drawing, and
     * stop sets it back to 0.
     */
    private float rotation;
    private float diameter;
    private float strokeWidth;

    public ProgressDrawable(Context context, View parent) {
        this.parent = parent;
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        setSize(DEFAULT);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // Runs on every frame. It maps the 0 to 1 fraction to degrees, so 0.25 gives 90, then asks
        // for a redraw.
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue() * 360f;
            invalidateSelf();
            // invalidateSelf only reaches the drawable's own callback. Invalidating the parent
            // view as well redraws the hosting view even when no callback is set.
            parent.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each repeat, that is each full turn, moves to the next colour and wraps around:
                // with three colours the index goes 0, 1, 2, 0.
                colorIndex = (colorIndex + 1) % colors.length;
            }
        });
    }

    // LARGE: 56 dp circle, DEFAULT: 40 dp.
    public void setSize(int size) {
        // Converts dp to pixels. At density 2 a LARGE circle is 112 px across with a 6 px stroke,
        // and DEFAULT is 80 px with a 5 px stroke.
        diameter = (size == LARGE ? 56 : 40) * density;
        strokeWidth = (size == LARGE ? 3f : 2.5f) * density;
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        colorIndex = 0;
        invalidateSelf();
    }

    // Start and end of the arc as fractions of a full circle.
    public void setStartEndTrim(float start, float end) {
        startTrim = start;
        endTrim = end;
        invalidateSelf();
    }

    // Arrow head size relative to the stroke; 0 hides it.
    public void setArrowScale(float scale) {
        arrowScale = scale;
        invalidateSelf();
    }

    /**
     * Truncates the float diameter to whole pixels; width and height are the same, so the drawable
     * is square.
     */
    @Override
    public int getIntrinsicWidth() {
        return (int) diameter;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) diameter;
    }

    @Override
    public void draw(Canvas canvas) {
        // The arc sits two stroke widths inside the bounds. At arrow scale 1 the arrow head
        // reaches exactly that far past the arc, so it still fits.
        float inset = strokeWidth * 2;
        bounds.set(getBounds());
        bounds.inset(inset, inset);
        paint.setColor(colors[colorIndex]);
        paint.setAlpha(alpha);
        // The start angle adds the trim and the spin: startTrim 0.25 with rotation 90 gives (0.25
        // + 0.25) × 360 = 180.
        float startAngle = (startTrim + rotation / 360f) * 360f;
        // The sweep depends on the trims alone: start 0.25 and end 0.75 give 180 degrees, and an
        // end before the start gives a negative sweep drawn the other way.
        float sweep = (endTrim - startTrim) * 360f;
        canvas.drawArc(bounds, startAngle, sweep, false, paint);
        if (arrowScale > 0) {
            // The triangle is built around the origin, with its base on the x axis centred at the
            // arc's radius and its tip size pixels off that axis. The canvas is then moved to the
            // centre and turned to the arc's end, so the head lands there.
            float radius = bounds.width() / 2;
            float size = strokeWidth * 2 * arrowScale;
            arrow.reset();
            arrow.moveTo(radius - size, 0);
            arrow.lineTo(radius + size, 0);
            arrow.lineTo(radius, size);
            arrow.close();
            // save and restore undo the translate and rotate, so later drawing is not shifted.
            canvas.save();
            canvas.translate(bounds.centerX(), bounds.centerY());
            canvas.rotate(startAngle + sweep);
            // The paint switches to fill only for the arrow and then goes back, so the next arc is
            // still drawn as a stroke.
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrow, paint);
            paint.setStyle(style);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Every run begins again from the first colour.
        colorIndex = 0;
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        // With rotation cleared, the stopped arc is drawn at its plain trim angles.
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
