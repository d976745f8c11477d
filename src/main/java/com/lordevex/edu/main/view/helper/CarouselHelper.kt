/*
 * Drives a ViewPager2 forward with a self-reposting Runnable on the main looper. start arms it and
 * stop cancels it.
 */
package com.lordevex.edu.main.view.helper

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2

/**
 * Moves the pager on by one page every [INTERVAL] ms between start() and stop().
 */
class CarouselHelper(private val viewPager: ViewPager2) {

    private val handler = Handler(Looper.getMainLooper())

    private val advance = object : Runnable {
        override fun run() {
            viewPager.currentItem = viewPager.currentItem + 1
            // Reposting keeps the loop going until stop removes it.
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun start() {
        // Removing first means a repeated start leaves one pending advance, not two.
        handler.removeCallbacks(advance)
        handler.postDelayed(advance, INTERVAL)
    }

    fun stop() {
        handler.removeCallbacks(advance)
    }

    companion object {
        const val INTERVAL = 3000L
    }
}
