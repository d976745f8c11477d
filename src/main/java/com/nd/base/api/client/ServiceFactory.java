/*
 * Builds Retrofit services lazily behind a dynamic proxy. getService returns at once a proxy that
 * creates nothing until its first non-Object method call. That call makes getOrCreateService build
 * the OkHttp client, the Retrofit instance and the real service, store the service on this
 * factory, and then forward every later call to it. The client gets per-factory timeouts, header
 * and common interceptors, optional body logging, and, in debug mode, a shared disk cache plus a
 * force-network interceptor.
 */
package com.nd.base.api.client;

import androidx.annotation.Nullable;

import com.nd.base.AppContext;
import com.nd.base.api.ApiDebugFlags;
import com.nd.base.api.ApiSettings;
import com.nd.base.rx.GsonProvider;
import com.nd.base.netlib.interceptor.CommonInterceptor;
import com.nd.base.netlib.interceptor.ForceNetworkInterceptor;
import com.nd.base.netlib.interceptor.HeaderInterceptor;
import com.nd.base.netlib.interceptor.MyHttpLoggingInterceptor;

import io.reactivex.Observable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ServiceFactory<T> {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024; // 10 Mib
    /**
     * Static, so every factory's client shares the same disk cache once one has created it.
     */
    private static Cache httpCache;
    private static final boolean LOGGING_ENABLED = false;

    private T proxy;
    private T service;
    protected HashMap<String,T> serviceCache = new HashMap<>();

    /**
     * Application interceptors run in the order they are added: header, common, logging, then
     * force-network in debug mode.
     */
    private static OkHttpClient buildClient(ServiceFactory factory) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //time
        long timeout = factory.getTimeoutSeconds();
        // One value, 20 seconds unless overridden, is used for connect, read and write.
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS);


        addInterceptors(builder);

        //logging
        addLogging(builder);

        //cache
        // Debug mode is read when the client is built, on the first service call, not at
        // getService.
        if (ApiSettings.isDebugMode()) {
            addCache(builder);
            addForceNetworkInterceptor(builder);
        }

        return builder.build();
    }


    private static void addLogging(OkHttpClient.Builder builder) {

        // Body-level logging is added only while ApiDebugFlags.logEnabled is true when the client
        // is built.
        if (!ApiDebugFlags.logEnabled) return;

        MyHttpLoggingInterceptor logging =
                new MyHttpLoggingInterceptor();

        // set your desired log level
        logging.setLevel(MyHttpLoggingInterceptor.Level.BODY);

        builder.addInterceptor(logging);

    }

    /**
     * Lazy and not synchronized; the proxy is created once per factory instance and then reused.
     */
    public T getService() {
        if (proxy == null) {
            proxy = createProxy(this);
        }
        return proxy;
    }


    private static void addForceNetworkInterceptor(OkHttpClient.Builder builder) {

         new ForceNetworkInterceptor().setForceNetworkUrls(ApiSettings.getHosts());
        builder.addInterceptor(new ForceNetworkInterceptor());
    }

    /**
     * The cache directory comes from AppContext, so AppContext.init must have run.
     */
    private static void addCache(OkHttpClient.Builder builder) {
        if (httpCache == null) {
            //need /data/data/yourapp/cache dir.
            httpCache = new Cache(AppContext.getContext().getCacheDir(), CACHE_SIZE);
        }
        builder.cache(httpCache);
    }


    /**
     * The first call builds and stores the service; later calls return the stored one, so settings
     * changed afterwards do not affect it.
     */
    private static <T> T getOrCreateService(ServiceFactory factory) {
        if (factory.service != null) return (T) factory.service;
        T service = (T) factory.createRetrofit().create(factory.getServiceClass());
        factory.service = service;
        return service;
    }


    protected Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .client(buildClient(this))
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build();
    }

    /**
     * The proxy implements only the service interface and uses that interface's class loader.
     */
    private static <T> T createProxy(ServiceFactory factory) {
        Class clazz = factory.getServiceClass();

        return (T) Proxy.newProxyInstance(
                clazz.getClassLoader(),
                new Class[]{clazz},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
                        // equals, hashCode and toString answer for the handler object, so they
                        // work without building the service.
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods are invoked on the handler itself
                            return method.invoke(this, args);
                        }

                        Object service = getOrCreateService(factory);
                        // Calls go through the Retrofit service's own invocation handler. Each
                        // result is cast to Observable, so service methods must return Observable
                        // or the call throws ClassCastException.
                        return (Observable) Proxy.getInvocationHandler(service).invoke(service, method, args);
                    }
                });
    }


    private static void addInterceptors(OkHttpClient.Builder builder) {
        builder.addInterceptor(new HeaderInterceptor());
        builder.addInterceptor(new CommonInterceptor());
    }

    public abstract Class<T> getServiceClass();

    public abstract String getBaseUrl();


    /**
     * Subclasses override this to change all three client timeouts.
     */
    protected int getTimeoutSeconds() {
        return 20;
    }

}
