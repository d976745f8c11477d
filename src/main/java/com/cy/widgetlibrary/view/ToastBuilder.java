/*
 * Collects a view, duration, gravity and offsets, then applies them to a single Toast that is
 * created on the first show and reused on later calls. Unset int fields stay 0, so the default
 * duration equals Toast.LENGTH_SHORT and gravity 0 is passed unchanged.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * ToastBuilder构造器
 */

public class ToastBuilder {
    private View view;
    private Context context;
    private int duration;
    private int gravity;
    private int xOffset;
    private int yOffset;
    private Toast toast;

    public ToastBuilder(Context context){
        this.context = context;
    }

    public ToastBuilder setView(View view){
        this.view = view;
        return this;
    }

    public ToastBuilder setDuration(int duration){
        this.duration = duration;
        return this;
    }

    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset){
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public void show(){
        if (toast == null){
            // The first Toast is kept, so later calls to show restyle and show that same instance.
            toast = new Toast(context);
        }
        // All fields are reapplied on every show, so changes made between calls take effect.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
