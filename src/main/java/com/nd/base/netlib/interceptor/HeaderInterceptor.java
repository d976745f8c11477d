/*
 * OkHttp interceptor that reads the current session on every request, so a changed token applies
 * to the next call without rebuilding the client.
 */
package com.nd.base.netlib.interceptor;

import android.text.TextUtils;

import com.nd.base.api.ApiSettings;
import com.nd.base.api.client.Session;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the session's token in the "token" header; without a session or token the request goes
 * unchanged.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Session session = ApiSettings.getSession();
        String token = session != null ? session.getToken() : null;
        if (!TextUtils.isEmpty(token)) {
            // header() replaces any "token" header already set on the request instead of adding a
            // second one.
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
