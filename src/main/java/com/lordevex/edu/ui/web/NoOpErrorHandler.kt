package com.lordevex.edu.ui.web

import android.content.Context
import f.a.a.b.f.a_2

// Error listener that ignores all errors.
object NoOpErrorHandler : a_2 {
    /**
     * Every error passed here is dropped without logging or any message.
     */
    override fun handleResponseError(context: Context?, e: Throwable?) {
        // Do nothing here.
    }
}
