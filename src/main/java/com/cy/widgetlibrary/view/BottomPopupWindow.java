/*
 * Shows a content view in a full-screen PopupWindow placed at the bottom centre of an anchor view,
 * over a colored backdrop. The static show and showDim factories build the window, replace its
 * background with the color resource translucent_clr or translucent_clr_2, call showAtBottom and
 * return the window. showAtBottom uses the Activity's decor view when no anchor was given. Tapping
 * the content view closes the window only while the flag set by setCancelable is true; onDismiss
 * just calls dismiss.
 */
package com.cy.widgetlibrary.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cy.widgetlibrary.R;

/**
 * 底部popupwindow
 */

public class BottomPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private View anchor;
    private Context context;
    /**
     * Read on each tap of the content view; while false, taps leave the window open. Defaults to
     * true.
     */
    private boolean cancelable = true;

    public BottomPopupWindow(Context context, View anchor, View contentView){
        super(context);
        this.context = context;
        this.anchor = anchor;
        // Both dimensions are MATCH_PARENT so the background color covers the whole screen around
        // the content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        // The listener sits on the content view itself, so only taps that no clickable child
        // consumes reach it and close the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelable) {
                    onDismiss();
                }
            }
        });
        // Default background; both factories overwrite it right after construction.
        setBackgroundColor(context.getResources().getColor(R.color.translucent_clr));
        // Focusable so the popup takes input focus and receives key events while shown.
        setFocusable(true);
        setAnimationStyle(R.style.widget_anim_bottom);
    }

    /**
     * Passes a null anchor, so showAtBottom falls back to the activity's decor view.
     */
    public static BottomPopupWindow showDim(Activity activity,View contentView){
        return showDim(activity,null,contentView);
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public static BottomPopupWindow showDim(Context context, View anchor,View contentView){
        BottomPopupWindow win = new BottomPopupWindow(context,anchor,contentView);
        // translucent_clr_2 replaces the constructor's translucent_clr; this is the only
        // difference from show.
        win.setBackgroundColor(context.getResources().getColor(R.color.translucent_clr_2));
        win.showAtBottom();
        return win;
    }

    public void setBackgroundColor(int color){
        ColorDrawable drawable = new ColorDrawable(color);
        setBackgroundDrawable(drawable);
    }

    public void showAtBottom(){
        // Any exception while resolving the anchor or showing is swallowed, and the returned
        // window is simply not showing.
        try {
            // With no anchor and a non-Activity context there is nothing to attach to, so the
            // window is never shown.
            if (anchor == null && context instanceof Activity){
                anchor = ((Activity)context).getWindow().getDecorView();
            }
            if (anchor != null){
                // The anchor supplies the window token; the position comes from the gravity and
                // the zero x/y offsets.
                showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            }
        } catch (Exception e) {
        }
    }

    public void setCancelable(boolean flag){
        this.cancelable = flag;
    }

    public static BottomPopupWindow show(Activity activity,View contentView){
        return show(activity,null,contentView);
    }

    /**
     * The caller may keep the returned window to call dismiss or setCancelable after it is shown.
     */
    public static BottomPopupWindow show(Context context, View anchor,View contentView){
        BottomPopupWindow win = new BottomPopupWindow(context,anchor,contentView);
        win.setBackgroundColor(context.getResources().getColor(R.color.translucent_clr));
        win.showAtBottom();
        return win;
    }
}
