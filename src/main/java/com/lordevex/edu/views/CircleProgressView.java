/*
 * Image view that draws a progress arc in a ring around its image. Radius, stroke width and colors
 * come from XML attributes in the constructor, and the paints are built once from them. onDraw
 * draws the image, then, when progress is positive, a clockwise arc from the top whose sweep is
 * progress over total times 360 degrees. setProgress and setSecondaryProgress store the value and
 * request a redraw, while setTotalProgress only stores it.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvarel.lordevex.R;

/**
 * 带圆环进度条的视图
 */
public class CircleProgressView extends AppCompatImageView {

    /**
     * 圆环半径（相对于图片来说，不包括圆环宽度）
     */
    private float radius;
    /**
     * 圆环宽度
     */
    private float strokeWidth;
    /**
     * 背景与进度圆画笔
     */
    private Paint backgroundPaint, progressPaint;
    /**
     * 圆圈的颜色，进度的颜色
     */
    private int backgroundColor, progressColor;
    /**
     * 整个控件的中心位置
     */
    private int centerX, centerY;

    /**
     * 实际圆弧半径
     */
    private float arcRadius;

    /**
     * totalProgress defaults to 100, so progress reads as a percentage until it is changed.
     */
    private int progress, secondaryProgress, totalProgress = 100;

    /**
     * readAttributes must run before initPaints, because the paints copy its colors and stroke
     * width.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
        this.initPaints();
    }

    private void readAttributes(Context context, AttributeSet rawAttrs) {
        TypedArray attrs = context.getTheme().obtainStyledAttributes(rawAttrs, R.styleable.CircleProgressView, 0, 0);
        // The defaults of 80 and 10 are used as pixel values when the attributes are absent.
        this.radius = attrs.getDimension(R.styleable.CircleProgressView_circleRadius, 80);
        this.strokeWidth = attrs.getDimension(R.styleable.CircleProgressView_circleStrokeWidth, 10);
        // The default is opaque white.
        this.backgroundColor = attrs.getColor(R.styleable.CircleProgressView_circleBackgroundColor, Color.WHITE);
        this.progressColor = attrs.getColor(R.styleable.CircleProgressView_circleProgressColor, Color.WHITE);
        attrs.recycle();

        // The arc path sits half a stroke outside the radius, so the ring lies fully outside it;
        // radius 80 with stroke 10 gives 85, covering 80 to 90.
        arcRadius = radius + strokeWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The center is recomputed on every draw, so it follows size changes.
        this.centerX = this.getWidth() / 2;
        this.centerY = this.getHeight() / 2;

        if (progress > 0) {

            RectF rect = new RectF();

            rect.left = centerX - arcRadius;
            rect.top = centerY - arcRadius;
            // Right and bottom work out to centerX + arcRadius and centerY + arcRadius, a square
            // of side 2 * arcRadius.
            rect.right = centerX - arcRadius + arcRadius * 2;
            rect.bottom = centerY - arcRadius + arcRadius * 2;

            // -90 degrees starts at twelve o'clock; the float cast avoids integer division, so 25
            // of 100 sweeps 90 degrees.
            canvas.drawArc(rect, -90, (float)progress / totalProgress * 360, false, progressPaint);
        }
    }

    /**
     * 设置进度值，并重绘
     */
    public void setProgress(int progress) {

        this.progress = progress;

        // postInvalidate can be called from any thread and redraws on the UI thread.
        this.postInvalidate();
    }

    /**
     * 设置显示图片
     */
    public void setProgressImageRes(int resId) {
        this.setImageResource(resId);
    }

    public void setSecondaryProgress(int progress) {
        this.secondaryProgress = progress;
        this.postInvalidate();
    }

    public void setTotalProgress(int totalProgress) {
        // No redraw is requested; the new total shows on the next draw.
        this.totalProgress = totalProgress;
    }

    private void initPaints() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(this.backgroundColor);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeWidth(this.strokeWidth);

        this.progressPaint = new Paint();
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setColor(this.progressColor);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
    }

}
