/*
 * A full-screen PopupWindow that closes on any tap of its content view. It hides the soft keyboard
 * before appearing at the bottom of an anchor. A content view that implements DismissAware
 * receives this window as its OnDismissListener, so it can close the popup by calling onDismiss,
 * which calls dismiss. The static show and showDim factories pick the background color resource
 * translucent_clr or translucent_clr_2 and call showAtBottom. They return nothing, so callers get
 * no handle to the window.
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
import com.cy.widgetlibrary.utils.LayoutUtils;

/**
 * 任何点击都消失
 */

public class DismissPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private Context context;
    private View anchor;

    public DismissPopupWindow(Context context, View anchor, View contentView){
        // Defaults the background color resource to translucent_clr.
        this(context,anchor,contentView,R.color.translucent_clr);
    }

    public DismissPopupWindow(Context context,View anchor,View contentView,int colorId){
        super(context);
        this.context = context;
        this.anchor = anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        // Only the content view itself is checked, not its children.
        if (contentView instanceof DismissAware){
            ((DismissAware) contentView).setDismissListener(this);
        }
        // Unlike BottomPopupWindow there is no cancelable flag, so every tap that reaches the
        // content view closes the window.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
        // Must run after setContentView, because setBackgroundColorRes resolves the color through
        // the content view's resources.
        setBackgroundColorRes(colorId);
        setFocusable(true);
    }

    public static void showDim(Activity activity, View contentView){
        showDim(activity,null,contentView);
    }

    public static void showDim(Context context, View anchor, View contentView){
        DismissPopupWindow win = new DismissPopupWindow(context,anchor,contentView);
        // Overrides the translucent_clr background set in the constructor.
        win.setBackgroundColorRes(R.color.translucent_clr_2);
        win.showAtBottom();
    }

    /**
     * Lets a content view obtain the window's dismiss listener, so its own controls can close the
     * popup.
     */
    public interface DismissAware{
        public void setDismissListener(OnDismissListener listener);
    }

    public void setBackgroundColorRes(int colorResId){
        // Needs the content view to be set, since the color is resolved through its resources.
        int color = getContentView().getResources().getColor(colorResId);
        ColorDrawable drawable = new ColorDrawable(color);
        setBackgroundDrawable(drawable);
    }

    public void showAtBottom(){
        // Any exception while resolving the anchor, hiding the keyboard or showing is swallowed,
        // and the popup stays hidden.
        try {
            // With no anchor and a non-Activity context, nothing is shown.
            if (anchor == null && context instanceof Activity){
                anchor = ((Activity)context).getWindow().getDecorView();
            }
            if (anchor != null){
                LayoutUtils.hideSoftInput(context, anchor);
                showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public static void show(Activity activity,View contentView){
        show(activity,null,contentView);
    }

    public static void show(Context context, View anchor, View contentView){
        DismissPopupWindow win = new DismissPopupWindow(context,anchor,contentView);
        win.setBackgroundColorRes(R.color.translucent_clr);
        win.showAtBottom();
    }

}
