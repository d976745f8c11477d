/*
 * Turns the two-argument failure callback into a three-argument one with null params, so
 * subclasses implement only that one.
 */
package com.nd.base.api.client;

import com.nd.base.callback.DataCallback;

public abstract class AbstractDataCallback<T> implements DataCallback<T> {


    @Override
    public final void onFailure(String errorCode, String msg) {
        onFailure(errorCode, msg, null);
    }


    public abstract void onFailure(String errorCode, String msg, String[] params);
}
