/*
 * An ImageView that clips its drawing to a rounded rectangle covering the whole view. Every
 * constructor sets the radius to 4 dp converted to pixels. setCornerRadius also takes dp and
 * converts it the same way. onDraw rebuilds the clip path from that pixel radius on each draw.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */

public class RoundCornerImageView extends ImageView {
    /**
     * The radius in pixels; the 10 is overwritten by initCornerRadius in every constructor.
     */
    private int mCornerRadius = 10;

    public RoundCornerImageView(Context context) {
        super(context);
        initCornerRadius();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius();
    }

    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 4 dp at density 2.75 gives 11 + 0.5, which truncates to 11.
        return (int) (dp * density + 0.5f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        //四个圆角
        path.addRoundRect(new RectF(0,0,w,h),mCornerRadius,mCornerRadius, Path.Direction.CW);
        // The clip is set before super.onDraw, so only the image content is clipped. The
        // background is drawn before onDraw and is not clipped.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public void setCornerRadius(int corner){
        this.mCornerRadius = dpToPx(corner);
    }

    private void initCornerRadius(){
        mCornerRadius = dpToPx(4);
    }

}
