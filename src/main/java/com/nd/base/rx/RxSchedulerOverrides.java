/*
 * Resets all RxJava plugin hooks and then makes every lookup of the io scheduler return the
 * trampoline scheduler, so work scheduled on io runs synchronously on the calling thread.
 */
package com.nd.base.rx;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulerOverrides {
    public static void overrideSchedulers() {
        RxJavaPlugins.reset();
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override public Scheduler apply(Scheduler scheduler) throws Exception {
                return Schedulers.trampoline();
            }
        });
    }
}
