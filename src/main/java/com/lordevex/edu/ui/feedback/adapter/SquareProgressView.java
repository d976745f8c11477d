/*
 * Draws upload progress as a translucent dark pie wedge that grows clockwise from the top of the
 * view. The wedge's radius is half the diagonal of the largest centred square, so at 100 it covers
 * that square's corners as well. setProgress clamps the value and schedules the redraw.
 */
package com.lordevex.edu.ui.feedback.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SquareProgressView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    /**
     * A percentage from 0 to 100; assigning the field directly skips the clamp and the redraw.
     */
    public float progress = 0;

    public SquareProgressView(Context context) {
        super(context);
        initPaint();
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int size = Math.min(viewWidth, viewHeight);

        // 居中计算
        int dx = (viewWidth - size) / 2;
        int dy = (viewHeight - size) / 2;

        float cx = viewWidth / 2f;
        float cy = viewHeight / 2f;

        // Example: a 200×200 view gives size 200 and a radius of about 141.4, which reaches the
        // square's corners.
        float radius = (float) (size * Math.sqrt(2)) / 2f;

        rect.set(
                cx - radius,
                cy - radius,
                cx + radius,
                cy + radius
        );

        // Example: progress 25 gives a 90° sweep. A start angle of -90 begins at 12 o'clock, and
        // useCenter closes the wedge to the centre.
        float sweepAngle = (progress / 100f) * 360f;

        canvas.drawArc(rect, -90, sweepAngle, true, paint);

    }


    /**
     * 设置进度，范围0-100.
     */
    public void setProgress(float progress) {
        this.progress = Math.min(100, Math.max(0, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }
}
