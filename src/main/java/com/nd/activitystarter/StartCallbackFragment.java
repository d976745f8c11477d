/*
 * A headless fragment that starts activities for result and delivers each result to the listener
 * registered under its request code. Listeners are kept in a SparseArray keyed by request code. An
 * entry is removed when its result arrives, so a registration fires at most once. The instance is
 * retained so that pending listeners outlive configuration changes of the host activity.
 */
package com.nd.activitystarter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * 用于处理activity的startActivityForResult返回的结果
 */
public final class StartCallbackFragment extends Fragment {
    /**
     * Keyed by request code; put overwrites any listener already stored under the same code.
     */
    private SparseArray<ActivityStarter.ResultListener> callbacks = new SparseArray<>();


    /**
     * Looks the fragment up by tag first. On a miss, it adds the fragment without a view and runs
     * pending transactions at once, so the fragment is attached before the caller asks it to start
     * an activity. commitAllowingStateLoss lets the add go through even after the activity has
     * saved its state.
     */
    public static StartCallbackFragment getOrCreate(Activity activity, String fragmentTag) {
        StartCallbackFragment fragment = findByTag(activity, fragmentTag);
        if (fragment == null) {
            fragment = new StartCallbackFragment();
            final FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    private void queueAndStart(final Intent intent, final int requestCode, final Bundle options, ActivityStarter.ResultListener listener) {
        if (callbacks == null) {
            return;
        }
        callbacks.put(requestCode, listener);
        startActivityForResult(intent, requestCode, options);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results whose code has no registered listener are ignored.
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        ActivityStarter.ResultListener listener = callbacks.get(requestCode);
        if (listener == null) {
            return;
        }
        // The entry is removed before the callback runs. If onResult starts again with the same
        // listener, that new registration is then not deleted afterwards.
        callbacks.remove(requestCode);
        listener.onResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the callbacks map, across configuration changes such as
        // rotation.
        setRetainInstance(true);
    }


    private static StartCallbackFragment findByTag(Activity activity, String tag) {
        FragmentManager fm = activity.getFragmentManager();
        return (StartCallbackFragment) fm.findFragmentByTag(tag);
    }

    /**
     * Same as the options overload, with null options.
     */
    public void startForResult(Intent intent, int requestCode, ActivityStarter.ResultListener listener) {
        queueAndStart(intent, requestCode, null, listener);
    }

    public void startForResult(Intent intent, int requestCode, Bundle options, ActivityStarter.ResultListener listener) {
        queueAndStart(intent, requestCode, options, listener);
    }

}
