/*
 * Converts dp to pixels by display density plus 0.5; at density 2, 10dp gives 20.5.
 */
package com.lordevex.edu.main.display

import android.content.Context

fun Context.dp2px(dp: Float):Float{
    return dp * resources.displayMetrics.density + 0.5f
}
