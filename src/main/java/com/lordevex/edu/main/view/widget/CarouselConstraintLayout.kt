/*
 * Couples a ConstraintLayout to a CarouselHelper that drives a ViewPager2, pausing it while a
 * finger is down and resuming it when the gesture ends or is cancelled. Window attach and detach
 * also start and stop it. Until startCarousel runs, the helper is null, so the touch and lifecycle
 * hooks do nothing.
 */
package com.lordevex.edu.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.lordevex.edu.main.view.helper.CarouselHelper

/**
 * 轮播 ConstraintLayout
 * 加入手指按下时轮播暂停,手指抬起时轮播开始.
 */
class CarouselConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var carouselHelper: CarouselHelper? = null

    /**
     * Stops and replaces any earlier helper and starts the new one at once.
     */
    fun startCarousel(viewPager: ViewPager2) {
        carouselHelper?.stop()
        carouselHelper = CarouselHelper(viewPager)
        carouselHelper?.start()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: throw NullPointerException()
        // This runs before children see the event, so the pause applies even when a child consumes
        // the touch. CANCEL is included so that a gesture taken over by a parent still resumes the
        // carousel.
        if (ev.action == MotionEvent.ACTION_DOWN) carouselHelper?.stop()
        else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) carouselHelper?.start()
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This resumes the carousel after a detach and reattach, but only if startCarousel has
        // already been called.
        carouselHelper?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        carouselHelper?.stop()
    }
}
