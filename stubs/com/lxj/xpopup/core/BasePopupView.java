// Stand-in for XPopup (com.lxj.xpopup), which no reachable registry serves. A popup is a full-size
// layer added over the activity's window: its getImplLayoutId() content is inflated on the first
// show(), then onCreate() runs; a touch outside the content or dismiss() removes the layer.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    protected View contentView;
    private View implView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the content is inflated and before the popup is first shown. */
    protected void onCreate() {
    }

    public View getPopupImplView() {
        return implView;
    }

    /** Wraps the inflated content; subclasses add their frame around it. */
    protected View wrapContent(View impl) {
        return impl;
    }

    /** Places the content once the layer is laid out; centred by default. */
    protected void positionContent() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        contentView.setLayoutParams(lp);
    }

    /**
     * Adds the layer straight to the decor view, with no dialog and no animation, whatever
     * isViewMode says; XPopup animates the popup in.
     */
    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) {
            return this;
        }
        if (!created) {
            if (getImplLayoutId() != 0) {
                implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            } else {
                implView = new View(getContext());
            }
            contentView = wrapContent(implView);
            addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            onCreate();
            created = true;
        }
        setBackgroundColor(popupInfo.hasShadowBg ? 0x7F000000 : Color.TRANSPARENT);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(this::positionContent);
        return this;
    }

    /**
     * Removes the layer at once, where XPopup plays a dismiss animation first.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            created = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every tap outside the content dismisses, and no stub setting turns this off, unlike
        // XPopup's dismissOnTouchOutside.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (contentView == null || x < contentView.getLeft() || x > contentView.getRight()
                    || y < contentView.getTop() || y > contentView.getBottom()) {
                dismiss();
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
