package com.lordevex.edu.ui.web

import android.content.Context
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

// Error listener that ignores all errors.
object NoOpErrorHandler : ResponseErrorListener {
    /**
     * Every error passed here is dropped without logging or any message.
     */
    override fun handleResponseError(context: Context?, e: Throwable?) {
        // Do nothing here.
    }
}
