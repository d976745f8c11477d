// Stand-in for the hjq AndroidProject template's SettingBar (com.hjq.widget.layout), which no
// registry serves: a settings row with a left label, a right text and an optional right icon, set
// from the XML attributes bar_leftText, bar_rightText and bar_rightIcon (res/values/attrs_settingbar.xml).
// Child views given in XML follow the right text.
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvarel.lordevex.R;

public class SettingBar extends LinearLayout {
    private final TextView leftView;
    private final TextView rightView;
    private final ImageView rightIconView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (50 * density));

        leftView = new TextView(context);
        leftView.setTextColor(0xFF333333);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = new TextView(context);
        rightView.setTextColor(0xFF999999);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightView.setGravity(Gravity.END);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIconView = new ImageView(context);
        addView(rightIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Only these three attributes are read, so the library SettingBar's other attributes, such
        // as a left icon or the bottom divider, have no effect in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        leftView.setText(a.getString(R.styleable.SettingBar_bar_leftText));
        rightView.setText(a.getString(R.styleable.SettingBar_bar_rightText));
        int icon = a.getResourceId(R.styleable.SettingBar_bar_rightIcon, 0);
        a.recycle();
        if (icon != 0) {
            rightIconView.setImageResource(icon);
        } else {
            rightIconView.setVisibility(GONE);
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * This is the stub's only setter; the library class also offers setters for the left text and
     * the icons.
     */
    public SettingBar setRightText(CharSequence text) {
        rightView.setText(text);
        return this;
    }
}
