/*
 * Receives either the decoded data or an error code with a message.
 */
package com.nd.base.callback;

public interface DataCallback<T> {

    void onSuccess(T data);

    void onFailure(String errorCode, String msg);
}
