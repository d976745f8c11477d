// Stand-in for XPopup (com.lxj.xpopup), which no reachable registry serves: shows its content in a
// bubble beside the Builder's atView (right of it when it fits, else left), vertically centred on
// it, the arrow pointing at it; offsetX moves it away from the view.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.util.XPopupUtils;

public class BubbleHorizontalAttachPopupView extends BasePopupView {
    private final Bubble bubble;

    public BubbleHorizontalAttachPopupView(@NonNull Context context) {
        super(context);
        bubble = new Bubble(context);
    }

    @Override
    protected View wrapContent(View impl) {
        bubble.addView(impl);
        return bubble;
    }

    @Override
    protected void positionContent() {
        View atView = popupInfo.atView;
        // With no atView the bubble is centred, whereas XPopup's attach popups throw when neither
        // atView nor watchView was set.
        if (atView == null) {
            super.positionContent();
            return;
        }
        int[] at = new int[2];
        int[] self = new int[2];
        atView.getLocationInWindow(at);
        getLocationInWindow(self);
        int left = at[0] - self[0];
        int top = at[1] - self[1];
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        bubble.arrowOnLeft = left + atView.getWidth() + popupInfo.offsetX + width <= getWidth();
        int x = bubble.arrowOnLeft ? left + atView.getWidth() + popupInfo.offsetX : left - popupInfo.offsetX - width;
        int y = top + (atView.getHeight() - height) / 2;
        LayoutParams lp = (LayoutParams) bubble.getLayoutParams();
        lp.leftMargin = Math.max(0, x);
        lp.topMargin = Math.max(0, y);
        bubble.setLayoutParams(lp);
        bubble.updatePadding();
    }

    public BubbleHorizontalAttachPopupView setArrowHeight(int arrowHeight) {
        bubble.arrowHeight = arrowHeight;
        bubble.updatePadding();
        return this;
    }

    public BubbleHorizontalAttachPopupView setArrowRadius(int arrowRadius) {
        bubble.arrowRadius = arrowRadius;
        bubble.invalidate();
        return this;
    }

    public BubbleHorizontalAttachPopupView setArrowWidth(int arrowWidth) {
        bubble.arrowWidth = arrowWidth;
        bubble.updatePadding();
        return this;
    }

    public BubbleHorizontalAttachPopupView setBubbleBgColor(int color) {
        bubble.bgColor = color;
        bubble.invalidate();
        return this;
    }

    public BubbleHorizontalAttachPopupView setBubbleShadowColor(int color) {
        bubble.shadowColor = color;
        bubble.invalidate();
        return this;
    }

    public BubbleHorizontalAttachPopupView setBubbleShadowSize(int size) {
        bubble.shadowSize = size;
        bubble.updatePadding();
        return this;
    }

    /** The bubble: a rounded box with an arrow on the side facing the view. */
    private static final class Bubble extends FrameLayout {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final float radius;
        int arrowWidth;
        int arrowHeight;
        int arrowRadius;
        int bgColor = Color.WHITE;
        int shadowColor = 0x33000000;
        int shadowSize;
        boolean arrowOnLeft = true;

        Bubble(Context context) {
            super(context);
            setWillNotDraw(false);
            radius = XPopupUtils.dp2px(context, 6);
            arrowWidth = XPopupUtils.dp2px(context, 9);
            arrowHeight = XPopupUtils.dp2px(context, 9);
            updatePadding();
        }

        void updatePadding() {
            int side = shadowSize + arrowHeight;
            setPadding(arrowOnLeft ? side : shadowSize, shadowSize, arrowOnLeft ? shadowSize : side, shadowSize);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            RectF box = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            path.reset();
            path.addRoundRect(box, radius, radius, Path.Direction.CW);
            if (arrowWidth > 0 && arrowHeight > 0) {
                float cy = h / 2;
                float edge = arrowOnLeft ? box.left : box.right;
                float tip = arrowOnLeft ? box.left - arrowHeight : box.right + arrowHeight;
                path.moveTo(edge, cy - arrowWidth / 2f);
                path.lineTo(tip, cy);
                path.lineTo(edge, cy + arrowWidth / 2f);
                path.close();
            }
            paint.setColor(bgColor);
            paint.setPathEffect(arrowRadius > 0 ? new CornerPathEffect(arrowRadius) : null);
            if (shadowSize > 0) {
                paint.setShadowLayer(shadowSize, 0, 0, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }
    }
}
