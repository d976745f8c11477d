/*
 * A thin layer over ActivityStarter that has its own result-listener type. Every launch overload
 * fills in null for missing extras or options and hands off to ActivityStarter. When a listener is
 * given, it is wrapped in an ActivityStarter.ResultListener that passes the result code and data
 * on unchanged. A null listener is passed through as null, so the target starts without any result
 * tracking.
 */
package com.nd.activitystarter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {


    public static void launch(Activity activity, Class<?> startClass, LauncherResultListener listener) {
        launch(activity, startClass, null, listener);
    }

    public static void launch(Activity activity, Class<?> startClass, Bundle extras, LauncherResultListener listener) {
        launch(activity, startClass, extras, null, listener);
    }

    /**
     * The wrapper is a new object on each call. The request code that ActivityStarter takes from
     * its hash code therefore belongs to this launch, not to the caller's listener, so reusing one
     * listener for two pending launches does not make one replace the other.
     */
    public static void launch(final Activity activity, final Class<?> activityClass, final Bundle extras, final Bundle options, final LauncherResultListener listener) {
        if (listener == null) {
            ActivityStarter.start(activity, activityClass, extras, options, null);
        } else {
            ActivityStarter.start(
                    activity,
                    activityClass,
                    extras,
                    options,
                    new ActivityStarter.ResultListener() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            listener.onResult(resultCode, data);
                        }
                    }
            );
        }
    }


    public static void launch(Activity activity, Intent intent, LauncherResultListener listener) {
        launch(activity, intent, null, listener);
    }

    /**
     * The wrapper is passed before options here because ActivityStarter.startIntent takes the
     * listener third and the options last.
     */
    public static void launch(final Activity activity, final Intent intent, final Bundle options, final LauncherResultListener listener) {
        if (listener == null) {
            ActivityStarter.startIntent(activity, intent, null);
        } else {
            ActivityStarter.startIntent(
                    activity,
                    intent,
                    new ActivityStarter.ResultListener() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            listener.onResult(resultCode, data);
                        }
                    },
                    options
            );
        }
    }


    /**
     * Receives the result code and data intent as the hidden callback fragment receives them.
     */
    public interface LauncherResultListener {
        void onResult(int resultCose, Intent data);
    }
}
