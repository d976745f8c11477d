/*
 * Wraps an observable of ApiResponse in a PendingRequest, which holds the stream and a tag and
 * later subscribes a ResponseObserver built from a DataCallback. The static request helper uses
 * the shared instance and the background variant, with work on the io scheduler and results on the
 * Android main thread. buildImmediateRequest puts every step on the trampoline scheduler, so
 * subscription and callbacks run on the caller's thread.
 */
package com.nd.base.rx;

import com.nd.base.api.client.ApiResponse;
import com.nd.base.callback.DataCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RequestBuilder {
    private static volatile RequestBuilder instance = null;

    private RequestBuilder() {
    }

    /**
     * Double-checked locking: the volatile field makes the instance written inside the lock
     * visible to threads that skip the lock.
     */
    public static RequestBuilder getInstance() {
        if (instance == null) {
            synchronized (RequestBuilder.class) {
                if (instance == null) {
                    instance = new RequestBuilder();
                }
            }
        }
        return instance;
    }

    public static PendingRequest request(Observable<? extends ApiResponse> observable) {
        return RequestBuilder.getInstance().buildRequest(observable);
    }

    public PendingRequest buildImmediateRequest(Observable<? extends ApiResponse> originObservable) {
        String tag = getTag(originObservable);
        Observable<ApiResponse> observable = transform(originObservable)
                .subscribeOn(Schedulers.trampoline())
                .unsubscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.trampoline());//setup the scheduler
        return new PendingRequest(observable, tag);
    }

    public PendingRequest buildRequest(Observable<? extends ApiResponse> originObservable) {
        String tag = getTag(originObservable);
        Observable<ApiResponse> observable = transform(originObservable)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());//setup the scheduler
        return new PendingRequest(observable, tag);
    }

    /**
     * Only a cast: the wildcard type is narrowed to ApiResponse and the stream itself is left
     * unchanged.
     */
    @SuppressWarnings("unchecked")
    private Observable<ApiResponse> transform(Observable observable) {
        return (Observable<ApiResponse>) observable;
    }

    private String getTag(Observable<?> observable) {
        return "";
    }


    public static class PendingRequest {
        public Observable<ApiResponse> observable;
        public String tag;

        public PendingRequest(Observable<ApiResponse> observable, String tag) {
            this.observable = observable;
            this.tag = tag;
        }

        /**
         * Each call creates a separate observer, copies the tag onto it and subscribes it; the
         * returned observer lets the caller drop the callback later through clearCallback.
         */
        public ResponseObserver subscribe(DataCallback callback) {
            ResponseObserver responseObserver = new ResponseObserver(callback);
            responseObserver.setTag(tag);
            observable.subscribe(responseObserver);
            return responseObserver;
        }
    }
}
