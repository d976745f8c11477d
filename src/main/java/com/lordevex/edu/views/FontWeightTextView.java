/*
 * Text view that keeps a font weight from the textFontWeight attribute, clamped to the FontStyle
 * range, and applies it to the typeface on API 28 and up. The constructors and setTextAppearance
 * read the attribute and all route through setTextFontWeight. Below API 28 the weight is only
 * stored, and the getter returns the stored value.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.IntRange;
import androidx.appcompat.widget.AppCompatTextView;

/**
 *  字体粗度的显示
 *
 */
public class FontWeightTextView extends AppCompatTextView {

    /**
     *  字体粗度
     */
    private int fontWeight = FontStyle.FONT_WEIGHT_NORMAL;

    public FontWeightTextView(Context context) {
        super(context);
        // With no attributes the weight stays normal and the typeface is left unchanged.
        this.applyFontWeight(null);
    }

    public FontWeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyFontWeight(attrs);
    }

    public FontWeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,  defStyleAttr);
        this.applyFontWeight(attrs);
    }

    /** 采用自定义属性 */
    private void applyFontWeight(AttributeSet attrs) {
        if (null != attrs) {
            // The attribute array holds a single entry, so its value is read at index 0.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.textFontWeight });

            try {
                // A missing attribute falls back to the stored weight, which is normal at
                // construction.
                int weight = a.getInt(0, this.fontWeight);
                this.setTextFontWeight(weight);
            } finally {
                a.recycle();
            }
        }
    }

    /** 字体粗度 */
    public int getTextFontWeight() {
        // On API 28 and up the typeface's own weight is reported; if reading it throws, for
        // example when no typeface is set, the stored weight is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return this.getTypeface().getWeight();
            } catch (Exception e) {
                return this.fontWeight;
            }
        } else {
            return this.fontWeight;
        }
    };

    /** 设置粗度 */
    public void setTextFontWeight(@IntRange(from = FontStyle.FONT_WEIGHT_MIN,to = FontStyle.FONT_WEIGHT_MAX) int weight) {
        // Out-of-range weights are clamped, so 1200 becomes FONT_WEIGHT_MAX (1000) and 0 becomes
        // FONT_WEIGHT_MIN (1).
        if (weight < FontStyle.FONT_WEIGHT_MIN) {
            this.fontWeight = FontStyle.FONT_WEIGHT_MIN;
        } else if (weight > FontStyle.FONT_WEIGHT_MAX) {
            this.fontWeight = FontStyle.FONT_WEIGHT_MAX;
        } else {
            this.fontWeight = weight;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // The weighted create needs API 28 and keeps italic; a null typeface stands for the
                // default one. Below that, only the stored value changes.
                this.setTypeface(Typeface.create(this.getTypeface(), this.fontWeight,
                        this.getTypeface() != null && this.getTypeface().isItalic()));
            } catch (Exception e) {
                // A failed typeface change is only logged; the clamped weight stays stored.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void setTextAppearance(Context context, int resid) {
        // The appearance's weight is applied after super, so it replaces the current weight;
        // without the attribute the current weight is kept.
        super.setTextAppearance(context, resid);

        TypedArray a = context.obtainStyledAttributes(resid, new int[] { android.R.attr.textFontWeight });
        try {
            int weight = a.getInt(0, this.fontWeight);
            this.setTextFontWeight(weight);
        } finally {
            a.recycle();
        }
    }
}
