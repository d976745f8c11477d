/*
 * OkHttp interceptor that forwards each request unchanged and returns whatever the rest of the
 * chain produces.
 */
package com.nd.base.netlib.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Place for parameters common to every request; there are none, so requests pass unchanged.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
