/*
 * Shows a white indeterminate circular spinner, 2 dp thick with round caps and an arrow, as an
 * ImageView's content. It animates only while the view is attached to a window.
 */
package com.lordevex.edu.main.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.lordevex.edu.main.display.dp2px

/**
 * 一个带圆形进度的 ImageView
 */
class ProgressImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    var drawable = CircularProgressDrawable(context).apply {
        setStrokeWidth(context.dp2px(2f))
        setStrokeCap(Paint.Cap.ROUND)
        setArrowEnabled(true)
        setColorSchemeColors(Color.WHITE)
    }

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so the drawable
        // is already configured here.
        setImageDrawable(drawable)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawable.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        drawable.stop()
    }

}
