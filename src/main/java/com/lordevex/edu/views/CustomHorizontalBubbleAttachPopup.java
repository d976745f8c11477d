package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvarel.lordevex.R;
import com.lxj.xpopup.core.BubbleHorizontalAttachPopupView;
import com.lxj.xpopup.util.h_2;

public class CustomHorizontalBubbleAttachPopup extends BubbleHorizontalAttachPopupView {
    @Override
    public int getImplLayoutId() {
        return R.layout.custom_attach_popup;
    }

    @Override
    public void J() {
        // Runs the parent setup first so the values set below take precedence over it.
        super.J();
        b0(Color.parseColor("#4D5063"));
        e0(h_2.p(getContext(), 1.0F));
        d0(0xFF000000);
        a0(0);
        Y(0);
        Z(0);
        // Resource 0 clears any background the inflated layout brought along.
        getPopupImplView().setBackgroundResource(0);
        findViewById(R.id.tv_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s();
            }
        });
    }

    public CustomHorizontalBubbleAttachPopup(@NonNull Context context) {
        super(context);
    }
}
