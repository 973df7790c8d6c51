/*
 * Pie chart view: setData copies the values and redraws. onDraw gives each value a slice
 * proportional to its share of the sum, drawn clockwise from twelve o'clock in the largest square
 * centred in the view.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：每个值按其在总和中的比例画一个扇区，从顶部顺时针，依次用红、橙、绿色
 */
public class PieChart extends View {

    private static final int[] COLORS = {0xFFFF5252, 0xFFF8A92F, 0xFF82C12F};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] data = new int[0];

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int[] data) {
        // Cloned, so later edits to the caller's array don't change the chart.
        this.data = data.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (int value : data) {
            total += Math.max(value, 0);
        }
        // No data, or only zero and negative values, draws nothing and avoids dividing by zero.
        if (total == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float start = -90;
        for (int i = 0; i < data.length; i++) {
            // Negatives count as 0; e.g. {1, 3} gives sweeps of 90 and 270 degrees.
            float sweep = 360f * Math.max(data[i], 0) / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
