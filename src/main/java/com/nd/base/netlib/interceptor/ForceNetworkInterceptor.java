/*
 * Forces requests whose full URL contains any configured substring to bypass the HTTP cache by
 * rewriting their Cache-Control to FORCE_NETWORK, and passes every other request through
 * unchanged. The substring list is held in a static field, so calling setForceNetworkUrls on any
 * instance changes the behaviour of all instances.
 */
package com.nd.base.netlib.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ForceNetworkInterceptor implements Interceptor {
    /**
     * Shared by all instances; while it is null or empty, no request is rewritten.
     */
    private static String[] forceNetworkUrls;

    public void setForceNetworkUrls(String [] urls) {
        forceNetworkUrls = urls;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().uri().toString();
        if (shouldForceNetwork(url)) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
        }
        return chain.proceed(request);
    }

    private boolean shouldForceNetwork(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        if(forceNetworkUrls == null || forceNetworkUrls.length==0){
            return false;
        }

        for(String checkUrl:forceNetworkUrls){
            if(TextUtils.isEmpty(checkUrl)){
                continue;
            }
            if(url.contains(checkUrl))
                return true;
        }
        return false;
    }
}
