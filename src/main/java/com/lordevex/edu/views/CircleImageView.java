/*
 * Draws an image view's drawable clipped to a circle, with a stroked ring on top. onDraw stretches
 * the drawable over the whole view inside an offscreen layer, then draws an oval mask bitmap with
 * DST_IN so only pixels under the oval remain, restores the layer and strokes the border circle.
 * The mask is cached across draws and rebuilt when the view size changes. setUseDefaultStyle
 * switches back to the plain ImageView drawing.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 显示圆形图片
 */
public class CircleImageView extends ImageView {
    /**
     * 需要用图片mask
     */
    private static final Xfermode DST_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Built at the size of the first draw and reused afterwards. It is rebuilt when it is null,
     * recycled or no longer the size of the view.
     */
    private Bitmap maskBitmap;
    /**
     * Created on the first masked draw and set to DST_IN, so drawing the mask keeps only the
     * pixels beneath its opaque area.
     */
    private Paint maskPaint;
    /**
     * 边框宽度
     */
    private int borderWidth = 10;

    /**
     * 边框的颜色
     */
    private int borderColor = Color.parseColor("#f2f2f2");
    /**
     * 默认情况下，用我们自己来画背景，可以在外面调用setUseDefaultStyle设置为true
     */
    private boolean useDefaultStyle = false;

    /**
     * This constructor keeps the field defaults, including a 10px border, while the others derive
     * the border from density.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderColor = Color.parseColor("#f2f2f2");
        useDefaultStyle = false;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 2dp rounded to whole pixels; at density 3 this gives 6.
        borderWidth =  (int)(2 * dm.density + 0.5f);

    }

    private void drawBorder(Canvas canvas,int width,int height) {
        if(borderWidth==0) return;
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // The stroke is centred on the circle, so subtracting the border keeps the ring inside the
        // view; a width of 100 with a border of 6 gives radius 47, with the outer edge at 50. Only
        // the width sets the radius.
        int borderRadius = (width - borderWidth)>>1;
        int originalX = width >> 1;
        int originalY = height >> 1;
        canvas.drawCircle(originalX, originalY, borderRadius, borderPaint);

    }

    public Bitmap createMask(int width,int height) {
        Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The oval is inset 3px less than the border, so the image runs under the ring; with a
        // border of 6 the inset is 3.
        int inset = borderWidth - 3;
        canvas.drawOval(new RectF(inset, inset, width - inset, height - inset),paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(useDefaultStyle) {
            super.onDraw(canvas);
            return;
        }
        Drawable target = getDrawable();
        if (target == null) {
            return;
        }
        // Nine-patch drawables are not drawn at all in the custom style.
        if (target instanceof NinePatchDrawable) {
            return;
        }

        if (this.maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setFilterBitmap(false);
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(DST_IN_XFERMODE);
        }

        final int width = getWidth();
        final int height = getHeight();
        // The offscreen layer limits DST_IN to the drawable's pixels, so whatever lies behind the
        // view is not cut away.
        int layer = canvas.saveLayer(0F, 0F, width, height, null, Canvas.ALL_SAVE_FLAG);

        target.setBounds(0, 0, width, height);
        target.draw(canvas);

        if (this.maskBitmap == null || this.maskBitmap.isRecycled()
                || this.maskBitmap.getWidth() != width || this.maskBitmap.getHeight() != height) {
            this.maskBitmap = createMask(width,height);
        }
        // DST_IN keeps the drawn image only where the mask oval is opaque and clears the corners.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

        canvas.restoreToCount(layer);

        // The border is drawn after the layer is restored, so the mask does not clip it.
        drawBorder(canvas, width, height);
    }

    /**
     * 设置是否使用默认效果，默认情况下使用自己的
     */
    public void setUseDefaultStyle(boolean useDefault) {
        useDefaultStyle = useDefault;
    }
}
