/*
 * Draws a ring progress bar: a full grey ring with a 6 dp stroke, and over it a theme-coloured,
 * round-capped arc. The arc starts at the top and runs clockwise for progress percent of the
 * circle. The ring fills the largest square centred in the view, and setProgress clamps its value
 * before redrawing.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisavan.R;

/**
 * 圆环进度条：灰色底环上按进度（0-100）画一段主题色圆弧，从顶部顺时针
 */
public class CirCleBarView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CirCleBarView(Context context) {
        this(context, null);
    }

    public CirCleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(context.getResources().getColor(R.color.ge2e2e2));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(context.getResources().getColor(R.color.theme_bar_title));
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and −5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the outer edge of the stroke stays inside the view.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        // Centres the square: in a 200×100 view the square is 100 wide and moves 50 px to the
        // right.
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // −90 degrees is the top. Progress 25 gives a 90 degree sweep, a quarter turn round to the
        // right-hand side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
