// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler), which no reachable registry serves:
// receives every error an ErrorHandleSubscriber is handed.
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {
    void handleResponseError(Context context, Throwable t);
}
