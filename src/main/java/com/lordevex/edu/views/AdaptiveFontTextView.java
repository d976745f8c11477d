/*
 * Shrinks a text view's text size until the text fits a line limit and the padded drawing area,
 * stepping down from a maximum size toward a floor of 10dp. init takes the starting size as the
 * maximum and replaces an unlimited line count with 1. onSizeChanged records width and height
 * limits and refits, onTextChanged refits once both limits are known, and onLayout refits after a
 * text change that was not yet fitted. refitText starts from a width-based estimate, and
 * findFittingSize steps down from it while fitsInBounds measures line count with StaticLayout and
 * height from font metrics, widening the stored limits as a side effect.
 */
package com.lordevex.edu.views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.nd.base.DisplayUtil;

/**
 *  根据文本自动调整文字大小
 */
public class AdaptiveFontTextView extends AppCompatTextView {
    /**
     *  默认最大字号
     */
    private static final float DEFAULT_MAX_TEXT_SIZE = 100F;

    /**
     *  最小字号
     */
    private static final float MIN_TEXT_SIZE = DisplayUtil.dpIntToPx(10);

    /**
     *  默认行数
     */
    private static final int DEFAULT_MAX_LINES = 5;

    /**
     *  细度因子
     */
    private static final float FINE_STEP = 0.1F;

    /**
     *  已调整
     */
    private static final int FITTED = 0;

    /**
     *  未设置
     */
    private static final int UNSET = -1;

    /**
     *  未设置
     */
    private static final int UNSET_SIZE = -1;

    /**
     *  变更布局
     */
    private static final int LAYOUT_CHANGED = 1;

    /**
     *  文本测量对象
     */
    private TextPaint measurePaint;

    /**
     *  最大字号
     */
    private float maxTextSize;

    /**
     *  最小字号
     */
    private float minTextSize;

    /**
     *  高度限制
     */
    private int heightLimit;

    /**
     *  宽度限制
     */
    private int widthLimit;

    /**
     *  最大行数
     */
    private int maxLines;
    /**
     *  控件布局状态
     */
    private int layoutState = UNSET;

    /**
     * 初始化
     */
    private boolean initialized = false;

    /**
     * Each constructor runs init after super, so getTextSize and getMaxLines already reflect XML
     * attributes and styles.
     */
    public AdaptiveFontTextView(Context context) {
        super(context);
        init();
    }

    public AdaptiveFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdaptiveFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 初始化 */
    private void init() {
        this.measurePaint = new TextPaint();
        // The current size becomes the maximum unless it is below the 10dp floor, in which case
        // 100px is used; for example at density 2 the floor is 20px, so a 14px size gives a 100px
        // maximum.
        this.maxTextSize = this.getTextSize() >= MIN_TEXT_SIZE ? this.getTextSize() : DEFAULT_MAX_TEXT_SIZE;
        this.minTextSize = MIN_TEXT_SIZE;
        this.heightLimit = UNSET_SIZE;
        this.widthLimit = UNSET_SIZE;
        int maxLines = this.getMaxLines();
        // getMaxLines reports Integer.MAX_VALUE when no limit is set; that value and -1 become a
        // single line, so fitting always targets a finite line count.
        if (maxLines == Integer.MAX_VALUE || maxLines == UNSET) {
            maxLines = 1;
        }
        this.maxLines = maxLines;
        // The setMaxLines override also stores the value in the maxLines field.
        this.setMaxLines(maxLines);
        // onTextChanged can run before this point, and this flag makes it skip refitting until the
        // fields above are set.
        this.initialized = true;
    }

    /** 调整大小 */
    private void refitText() {
        // The search is skipped only when the size is already the maximum and that size fits;
        // otherwise it starts from the estimate instead of from the current size.
        if (this.getTextSize() != this.maxTextSize || !this.fitsInBounds(this.getTextSize())) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.findFittingSize(this.getAutofitTextSize()));
        }

        // FITTED keeps onLayout from refitting again for a text change already handled here.
        this.layoutState = FITTED;
    }

    /** 获取适配文本大小 */
    private float getAutofitTextSize() {
        // With no text or no known width there is nothing to scale, so the maximum size is
        // returned.
        if (TextUtils.isEmpty(this.getText()) || this.widthLimit == UNSET_SIZE) {
            return this.maxTextSize;
        }

        this.measurePaint.set(this.getPaint());
        this.measurePaint.setTextSize(this.maxTextSize);
        int currentWidth = this.measureTextWidth(this.measurePaint);
        // This scales the maximum size by the space of all lines over the one-line text width; for
        // example, a width of 300 with 2 lines, a maximum of 40 and text 1200px wide at 40 gives
        // 300*2*40/1200 = 20, which is then clamped between minTextSize and maxTextSize.
        float fittingSize = this.widthLimit * maxLines * this.maxTextSize / currentWidth;
        return Math.max(Math.min(fittingSize, this.maxTextSize), this.minTextSize);
    }

    /** 获取当前绘制区域高度 */
    private int getDrawAreaHeight() {
        // Height minus top and bottom padding; it can be zero before the first layout.
        return this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
    }

    /** 获取当前绘制区域宽度 */
    private int getDrawAreaWidth() {
        return this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refit only when text changed since the last layout and was not fitted then; the state is
        // reset to UNSET afterwards in every case.
        if(this.layoutState == LAYOUT_CHANGED) {
            this.refitText();
        }

        this.layoutState = UNSET;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A WRAP_CONTENT dimension is left unlimited here so the view can grow; fitsInBounds sets
        // that limit later from measurements.
        if (this.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.widthLimit = this.getDrawAreaWidth();
        }
        if (this.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.heightLimit = this.getDrawAreaHeight();
        }
        this.refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        this.layoutState = LAYOUT_CHANGED;
        if (!initialized) {
            return;
        }
        // Empty text restores the maximum size, so the next text starts its search from full size.
        if (TextUtils.isEmpty(this.getText()) && this.getTextSize() != this.maxTextSize) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.maxTextSize);
        }
        // Both limits are needed to measure; without them LAYOUT_CHANGED makes onLayout do the
        // refit after the next layout pass.
        if (this.widthLimit != UNSET_SIZE && this.heightLimit != UNSET_SIZE) {
            this.refitText();
        }
    }

    @Override
    public void setMaxLines(int lines) {
        super.setMaxLines(lines);
        // Keeping the field in sync matters because the estimate and the line check both read
        // maxLines.
        this.maxLines = lines;
    }

    /**
     * Returns whether text at textSize stays within maxLines and the height limit; on failure it
     * raises the stored limits to at least the current drawing area, and on an exact fill of
     * maxLines it sets any limit that is still unset.
     */
    private boolean fitsInBounds(float textSize) {
        if (TextUtils.isEmpty(this.getText())) {
            return true;
        }

        this.measurePaint.set(this.getPaint());
        this.measurePaint.setTextSize(textSize);

        int currentLines = this.measureLineCount(this.measurePaint, this.getText());
        if (currentLines > this.maxLines) {
            this.widthLimit = Math.max(this.getDrawAreaWidth(), this.widthLimit);
            this.heightLimit = Math.max(this.getDrawAreaHeight(), this.heightLimit);
            return false;
        }
        // Multi-line text that exactly fills maxLines while the width is unset fixes the width at
        // the current area, so later measurements wrap at a stable width.
        if (this.maxLines != 1 && currentLines == this.maxLines && this.widthLimit == UNSET_SIZE) {
            this.widthLimit = Math.max(this.getDrawAreaWidth(), this.widthLimit);
        }

        int currentHeight = this.measureTextHeight(this.measurePaint, currentLines);
        // An unset height limit falls back to the current drawing area height.
        if (currentHeight > (this.heightLimit == UNSET_SIZE ? this.getDrawAreaHeight() : this.heightLimit)) {
            this.heightLimit = Math.max(this.getDrawAreaHeight(), this.heightLimit);
            return false;
        }

        // The height limit is taken at the maximum size, so every smaller size with the same line
        // count also passes this check.
        if (currentLines == this.maxLines && this.heightLimit == UNSET_SIZE) {
            this.measurePaint.setTextSize(this.maxTextSize);
            this.heightLimit = this.measureTextHeight(this.measurePaint, currentLines);
        }

        return true;
    }

    /**
     * 查找字号
     * @param textSize 指定文本大小
     */
    private float findFittingSize(float textSize) {
        boolean needStep = false;
        // The coarse pass steps 0.5 at a time and stops at the first size that fits or once the
        // size is at or below minTextSize. For example, 20.0 fails, 19.5 and 19.0 fail, and 18.5
        // fits.
        while (!this.fitsInBounds(textSize) && textSize > this.minTextSize) {
            needStep = true;
            textSize -= FINE_STEP * 5F;
        }

        if (needStep) {
            // This moves back to 0.1 above the last failing coarse size, so the fine pass in the
            // example checks 18.9, 18.8 and so on down to the first size that fits, at least 18.5.
            textSize += FINE_STEP * 4F;
            while (!this.fitsInBounds(textSize) && textSize > this.minTextSize) {
                textSize -= FINE_STEP;
            }
        }

        return textSize;
    }

    /** 测量文本宽度 */
    private int measureTextWidth(TextPaint paint) {
        // Width of the whole text on one line at the paint's size, rounded to whole pixels.
        return Math.round(paint.measureText(this.getText().toString()));
    }

    /** 测量文本高度 */
    private int measureTextHeight(TextPaint paint, int lineCount) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        // With font padding included, the gap between descent and bottom is added once, below the
        // last line.
        int exPadding = this.getIncludeFontPadding() ? metrics.bottom - metrics.descent : 0;
        // Each line counts from top to descent, and only the extra spacing enters between lines;
        // for example top -30, descent 8, 3 lines and extra 4 give 38*3 + 4*2 = 122.
        return Math.round((metrics.descent - metrics.top) * lineCount + this.getLineSpacingExtra() * (lineCount - 1)) + exPadding;
    }

    /** 测量文本行数 */
    private int measureLineCount(TextPaint paint, CharSequence currentText) {
        // Lines wrap at the stored width limit, or at the current drawing area width while it is
        // unset.
        int containerWidth = this.widthLimit == UNSET_SIZE ? this.getDrawAreaWidth() : this.widthLimit;
        // API 23 and up use the builder with the view's break strategy and hyphenation, and API 26
        // and up add justification; older versions use the constructor with spacing and padding
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(currentText, 0, currentText.length(), paint, containerWidth)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                            .setLineSpacing(this.getLineSpacingExtra(), this.getLineSpacingMultiplier())
                            .setIncludePad(this.getIncludeFontPadding())
                            .setBreakStrategy(this.getBreakStrategy())
                            .setHyphenationFrequency(this.getHyphenationFrequency());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setJustificationMode(this.getJustificationMode());
            }

            return builder.build().getLineCount();
        }

        return new StaticLayout(
                currentText, 0, currentText.length(),
                paint, containerWidth, Layout.Alignment.ALIGN_NORMAL,
                this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), this.getIncludeFontPadding()).getLineCount();
    }
}
