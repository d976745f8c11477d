/*
 * Custom view that draws evenly spaced circles along its vertical center, joined by line segments.
 * setData replaces the labels and the done-index set and redraws. Only the label count is used for
 * drawing.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of points joined by a line, one per label; the points in the done set are highlighted.
 */
public class PointProcessBar extends View {

    private static final int DONE_COLOR = Color.parseColor("#3C8CFF");
    private static final int TODO_COLOR = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    /**
     * Holds indices into labels; values outside 0 to count-1 never affect drawing.
     */
    private Set<Integer> done = new HashSet<>();

    public PointProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> labels, Set<Integer> done) {
        // Null arguments become empty collections, so onDraw never sees null.
        this.labels = labels != null ? labels : new ArrayList<String>();
        this.done = done != null ? done : new HashSet<Integer>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.size();
        if (count == 0) {
            return;
        }
        // Example: height 40, width 220, no padding and 3 labels give radius 10, cy 20, left 10,
        // right 210 and step 100, so the centers are at x 10, 110 and 210.
        float radius = getHeight() / 4f;
        float cy = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // One label gives step 0 and a single circle at left.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < count - 1; i++) {
            // Segment i joins points i and i+1 and takes the color of its right end, so it is
            // highlighted when point i+1 is done.
            paint.setColor(done.contains(i + 1) ? DONE_COLOR : TODO_COLOR);
            canvas.drawLine(left + step * i, cy, left + step * (i + 1), cy, paint);
        }
        // Circles are drawn after the lines so they cover the line ends.
        for (int i = 0; i < count; i++) {
            paint.setColor(done.contains(i) ? DONE_COLOR : TODO_COLOR);
            canvas.drawCircle(left + step * i, cy, radius, paint);
        }
    }
}
