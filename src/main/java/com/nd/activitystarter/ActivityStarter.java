/*
 * Starts activities from an Activity and sends their results to a listener instead of the caller's
 * onActivityResult. Without a listener, the target is started directly. With one, a headless
 * StartCallbackFragment is found or added under a fixed tag, and it starts the intent for result
 * using the listener's hash code as the request code, then calls the listener back. All work runs
 * through runOnUiThread, and every exception is swallowed, so a failed start gives no signal to
 * the caller.
 */
package com.nd.activitystarter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

/**
 *
 * 示例：
 * android 的 startActivity 写起来太啰嗦，
 * 实现一次页面跳转需要three-part:
 * 1、startActivity:Intent intent = new Intent();  intent.putExtra();   startActivity();
 * 2、receiver activity: intent.getBundleExtra();  gotoSomeWhereElse();
 * 3、backToOrigin:back(Intent);  ->active1:onActivityResult(); handleResult();
 *
 * 用ActivityStarter 可以将以上流程合而为一，变得更简洁:
 *      ActivityStarter.start(this, NextActivity.class, new ActivityStarter.ResultListener() {
 *             @Override
 *             public void onResult(int resultCode, Intent data) {
 *                   //get your result here.
 *             }
 *         });
 */
public class ActivityStarter {

    /**
     * One tag is shared by every call, so repeated starts from the same activity find and reuse
     * the same callback fragment instead of adding new ones.
     */
    private static final String fragmentTag;
    //use a fragment to receive the result of result.
    static {
        fragmentTag = "a";
    }

    /**
     * Starts with no result tracking and returns quietly when the activity or the class is null.
     */
    private static void startActivityDirect(Activity context, Class<?> startClass, Bundle extras) {
        if (context == null) return;
        if (startClass == null) return;
        Intent intent = new Intent(context, startClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public static void start(Activity activity, Class<?> startClass, ResultListener listener) {
        start(activity, startClass, null, listener);
    }

    public static void start(Activity activity, Class<?> startClass, Bundle extras, ResultListener listener) {
        start(activity, startClass, extras, null, listener);
    }

    /**
     * A null activity returns at once. runOnUiThread runs the block immediately when called on the
     * UI thread and posts it otherwise, so fragment transactions and starts always happen on the
     * UI thread.
     */
    public static void start(final Activity activity, final Class<?> activityClass, final Bundle extras, final Bundle options, final ResultListener listener) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener == null) {
                            startActivityDirect(activity, activityClass, extras);
                            return;
                        }
                        StartCallbackFragment fragment = StartCallbackFragment.getOrCreate(
                                activity,
                                fragmentTag
                        );
                        // The fragment is already attached when this check runs, so a null class
                        // with a listener adds the fragment but starts nothing.
                        if (activityClass == null) return;
                        Intent intent = new Intent(activity, activityClass);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                        // The request code is the listener's hashCode. Starting twice with the
                        // same listener instance before the first result comes back gives the same
                        // key, so the second registration replaces the first.
                        fragment.startForResult(intent, listener.hashCode(), options, listener);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Same flow as start, but the caller builds the intent.
     */
    public static void startIntent(Activity activity, Intent intent, ResultListener listener) {
        startIntent(activity, intent, listener, null);
    }

    public static void startIntent(final Activity activity, final Intent intent, final ResultListener listener, final Bundle options) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener == null) {
                            activity.startActivity(intent);
                            return;
                        }
                        StartCallbackFragment fragment = StartCallbackFragment.getOrCreate(
                                activity,
                                fragmentTag
                        );
                        fragment.startForResult(intent, listener.hashCode(), options, listener);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Returns an empty string when there is no intent or it has no extras.
     */
    private static String intentExtrasToString(Intent intent) {
        if (intent == null || intent.getExtras() == null) return "";
        return bundleToString(intent.getExtras());
    }

    /**
     * Builds one "key=K value=V" line per entry; for example, a bundle holding id=5 gives "key=id
     * value=5\n". A failure partway through prints the stack trace and returns the lines built so
     * far.
     */
    private static String bundleToString(Bundle bundle) {
        String result = "";
        if (bundle == null) return "";
        Set<String> keys = bundle.keySet();
        try {
            for (String key : keys) {
                result += "key=" + key + " value=" + bundle.get(key) + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Receives the result code and data intent of the activity that was started.
     */
    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    public static void setDebug(boolean debug) {
    }
}
