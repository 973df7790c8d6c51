/*
 * Centred text bar that, while downloadCount is positive, draws a red circular badge to the right
 * of its text with the count in white, capped at "99+". setDownloadCount and clearDownloadCount
 * trigger the redraw.
 */
package com.prisavan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下载页底部“查看缓存”栏：有下载中的任务时在文字右侧画红色圆形角标显示数量
 */
public class SelectdwBottomBar extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int downloadCount;

    public SelectdwBottomBar(Context context) {
        this(context, null);
    }

    public SelectdwBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The default label is used only when the layout gave no text.
        if (getText().length() == 0) {
            setText("查看缓存");
        }
        setGravity(Gravity.CENTER);
        badgePaint.setColor(0xFFFF5252);
        countPaint.setColor(Color.WHITE);
        countPaint.setTextSize(10 * density);
        countPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDownloadCount(int count) {
        downloadCount = count;
        invalidate();
    }

    public void clearDownloadCount() {
        setDownloadCount(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (downloadCount <= 0) {
            return;
        }
        // The badge radius equals the count text size, 10dp scaled by density.
        float radius = countPaint.getTextSize();
        float textWidth = getPaint().measureText(getText().toString());
        // Puts the badge one radius past the text's right end but keeps the whole circle inside
        // the view; e.g. width 300, text 100, radius 20 gives min(220, 280) = 220.
        float cx = Math.min((getWidth() + textWidth) / 2 + radius, getWidth() - radius);
        float cy = getHeight() / 2f - radius / 2;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        String text = downloadCount > 99 ? "99+" : String.valueOf(downloadCount);
        // Subtracting half of ascent plus descent centres the digits vertically on cy.
        canvas.drawText(text, cx, cy - (countPaint.ascent() + countPaint.descent()) / 2, countPaint);
    }
}
