/*
 * Extension functions on FragmentActivity for window metrics and the status bar. getScreenWidth
 * and getStatusBarHeight return pixel sizes. immerseStatusBar lets content draw beneath a
 * transparent status bar, whose height getStatusBarHeight reports.
 */
package com.lordevex.edu.main.display

import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.cy.widgetlibrary.utils.StatusBarUtils

fun FragmentActivity.getScreenWidth():Int{
    var metrics = DisplayMetrics()
    // Fills metrics from the default display; widthPixels is the width in pixels at the current
    // rotation.
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics.widthPixels
}

/**
 * Reads the hidden status_bar_height resource id by reflection; any failure is logged and the
 * function returns 0.
 */
fun FragmentActivity.getStatusBarHeight():Int{
    try {
        // The escaped $ names the nested dimen class. An instance is made only to read the field
        // from it.
        var dimenClass = Class.forName("com.android.internal.R\$dimen")
        var dimens = dimenClass.newInstance()
        var field = dimenClass.getField("status_bar_height")
        // The field holds a resource id. toString and parseInt turn it into an int for
        // getDimensionPixelSize.
        var resourceId = Integer.parseInt(field.get(dimens).toString())
        return resources.getDimensionPixelSize(resourceId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}

fun FragmentActivity.immerseStatusBar(){
    // Before Lollipop there is no statusBarColor, so the translucent-status flag is used instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.statusBarColor = Color.TRANSPARENT // 设置状态栏的背景色为透明
        // Lets content lay out beneath the now transparent status bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        StatusBarUtils.setStatusBarLightMode(this, false)
    } else {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        ) // 设置状态栏透明
    }
}
