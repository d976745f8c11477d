/*
 * Turns the result of a request stream into DataCallback calls. onNext sends an accepted
 * ApiResponse to onSuccess, and it routes a null response, an expired token or a non-ok response
 * to onFailure with the response code and message. When that message is empty, a fixed text is
 * used instead. onError maps network, HTTP and certificate exceptions to a user-facing message
 * through ErrorInfo and reports it with code "-1". After clearCallback, onNext reports nothing and
 * onError skips its failure call.
 */
package com.nd.base.rx;

import android.text.TextUtils;

import com.nd.base.api.ApiSettings;
import com.nd.base.api.client.ApiResponse;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ResponseObserver implements Observer<ApiResponse> {
    private DataCallback callback;
    private String tag;

    public ResponseObserver(DataCallback callback) {
        this.callback = callback;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }


    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        ErrorInfo errorInfo = toErrorInfo(e);
        if (!TextUtils.isEmpty(errorInfo.getExtra())) {
            String msg = errorInfo.getExtra();
        } else {
            if (errorInfo.code == -1) {
                String msg = errorInfo.message;
            } else {
                String msg = errorInfo.message + (errorInfo.code);
            }
        }
        // dispatchError calls the callback directly, so this null check keeps a cleared observer
        // silent.
        if (callback != null) {
            dispatchError("-1", errorInfo.message);
        }
    }

    @Override
    public void onComplete() {

    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Plain type checks come first, and certificate problems are looked for in the cause chain
     * because they can arrive wrapped in another exception. Only an HTTP error carries a status
     * code; every other case keeps code -1.
     */
    private static ErrorInfo toErrorInfo(Throwable e) {
        if (e instanceof ConnectException) {
            return new ErrorInfo("连不上服务器");
        } else if (e instanceof SocketTimeoutException) {
            return new ErrorInfo("连接超时");
        } else if (e instanceof TimeoutException) {
            return new ErrorInfo("连接超时");
        } else if (e instanceof retrofit2.HttpException) { //HTTP错误
            retrofit2.HttpException exception = (retrofit2.HttpException) e;
            return new ErrorInfo("服务器异常", exception.code());
        } else if (isInCauseChain(CertificateNotYetValidException.class, e)) {
            return new ErrorInfo("证书异常");
        } else if (isInCauseChain(CertificateExpiredException.class, e)) {
            return new ErrorInfo("证书已过期");
        } else if (e instanceof SSLHandshakeException) {
            return new ErrorInfo("网络不给力");
        } else {
            return new ErrorInfo("网络不给力，请重试");
        }
    }

    private static boolean isInCauseChain(Class<? extends Throwable> excType, Throwable exc) {

        // Checks the exception and at most four causes beneath it; a deeper chain counts as not
        // matching, which also bounds the loop on a cyclic chain.
        for (int depth = 0; depth < 5; depth++) {
            if (exc == null) {
                return false;
            } else if (excType.isInstance(exc)) {
                return true;
            } else {
                exc = exc.getCause();
            }
        }
        return false;
    }

    @Override
    public void onNext(ApiResponse response) {
        if (callback == null) {
            return;
        }
        if (response == null) {
            dispatchError("-1", "服务器返回异常");
            return;
        }
        // Token expiry is checked before isOk, so it clears the stored session and gets its own
        // default message even when isOk would also be false.
        if (response.isTokenTimeout()) {
            if (ApiSettings.getSession() != null) {
                ApiSettings.getSession().clearSession();
            }
            dispatchError(response.code, StringUtils.defaultIfEmpty(response.msg, "您的登录已过期，请重新登录"));
            return;
        }
        if (!response.isOk()) {
            dispatchError(response.code, StringUtils.defaultIfEmpty(response.msg, "请求失败，请稍后重试"));
            return;
        }
        callback.onSuccess(response);
    }

    private void dispatchError(String errorCode, String errorMessage) {
        callback.onFailure(errorCode, errorMessage);
    }


    public static class ErrorInfo {
        /**
         * -1 marks an error without an HTTP status; only the two-argument constructor sets another
         * value.
         */
        public int code = -1;
        public String message;
        private String extra;

        public ErrorInfo(String message, int code) {
            this.message = message;
            this.code = code;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        public ErrorInfo(String message) {
            super();
            this.message = message;
        }


    }
}
