/*
 * Shows a horizontally attached bubble popup inflated from custom_attach_popup, styled with a dark
 * fill, a 1 dp black shadow and no arrow, and dismissed when the tv_zan view is tapped.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvarel.lordevex.R;
import com.lxj.xpopup.core.BubbleHorizontalAttachPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class CustomHorizontalBubbleAttachPopup extends BubbleHorizontalAttachPopupView {
    @Override
    public int getImplLayoutId() {
        return R.layout.custom_attach_popup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setBubbleBgColor(Color.parseColor("#4D5063"));
        setBubbleShadowSize(XPopupUtils.dp2px(getContext(), 1.0F));
        setBubbleShadowColor(Color.BLACK);
        // Zeroing the arrow's width, height and radius leaves the bubble with no visible pointer
        // toward the anchor view.
        setArrowWidth(0);
        setArrowHeight(0);
        setArrowRadius(0);
        // Clearing the inflated layout's own background lets only the bubble colour set above show
        // behind the content.
        getPopupImplView().setBackgroundResource(0);
        findViewById(R.id.tv_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CustomHorizontalBubbleAttachPopup(@NonNull Context context) {
        super(context);
    }
}
