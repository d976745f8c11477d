/*
 * getApi goes through getInstance on every call, so a host change takes effect on the next call.
 * Services fetched earlier still point at the old base URL.
 */
package com.lordevex.edu.api;

import com.lordevex.edu.config.UrlConfig;
import com.nd.base.api.client.ApiResponse;
import com.nd.base.api.client.ServiceFactory;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.rx.ResponseObserver;

import io.reactivex.Observable;

/**
 * The app's ApiService. A new client is made when UrlConfig's host has changed, since a built
 * service keeps its base URL.
 */
public class ApiClient extends ServiceFactory<ApiService> {
    private static ApiClient instance;

    /**
     * Captured once when the client is built; getInstance compares it with the current UrlConfig
     * value.
     */
    private final String baseUrl = UrlConfig.apiBaseUrl();

    /**
     * synchronized so that concurrent first calls, or calls after a host change, build only one
     * replacement.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null || !instance.baseUrl.equals(UrlConfig.apiBaseUrl())) {
            instance = new ApiClient();
        }
        return instance;
    }

    public static ApiService getApi() {
        return getInstance().getService();
    }

    /**
     * Runs the call on the io pool and reports to the callback on the main thread.
     */
    public static ResponseObserver subscribe(Observable<? extends ApiResponse> observable, DataCallback callback) {
        return RequestBuilder.getInstance().buildRequest(observable).subscribe(callback);
    }

    @Override
    public Class<ApiService> getServiceClass() {
        return ApiService.class;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
