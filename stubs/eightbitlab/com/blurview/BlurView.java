// Stand-in for BlurView (eightbitlab.com.blurview), which no reachable registry serves. A plain
// stand-in, no blur renderer: once set up with its root it draws a translucent overlay over what
// lies behind it; the radius and auto-update flag are kept.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {
    private static final int OVERLAY = 0x99FFFFFF;

    private ViewGroup rootView;
    private float blurRadius = 16f;
    private boolean blurAutoUpdate = true;

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.blurRadius = radius;
        invalidate();
        return this;
    }

    public BlurView setBlurAutoUpdate(boolean enabled) {
        this.blurAutoUpdate = enabled;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rootView != null) {
            canvas.drawColor(OVERLAY);
        }
        super.onDraw(canvas);
    }
}
