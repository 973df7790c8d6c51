/*
 * Clips the image that NetworkImageView draws to a shape rebuilt on every draw. By default this is
 * the largest circle centred in the view; after setRoundCorner(true, r) it is a rectangle the size
 * of the view with corners of radius r.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 网络图片，裁成圆形；setRoundCorner(true, r) 后改为半径 r 的圆角矩形
 */
public class CircleNetworkImage extends NetworkImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private boolean roundCorner;
    private float cornerRadius;

    public CircleNetworkImage(Context context) {
        super(context);
    }

    public CircleNetworkImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundCorner(boolean roundCorner, float radius) {
        this.roundCorner = roundCorner;
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (roundCorner) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            // The radius is half the shorter side, so in a 200×100 view the circle is 100 across
            // and centred.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        // save and restore keep the clip to this one pass, so drawing after it is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
