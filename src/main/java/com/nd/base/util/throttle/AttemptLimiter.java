/*
 * Allows one attempt per 2000 ms window: the first call returns false and posts a main-thread
 * reset of the counter after 2000 ms; further calls return true until that reset runs.
 */
package com.nd.base.util.throttle;

import android.os.Handler;
import android.os.Looper;

public class AttemptLimiter {
    private final int resetDelayMs = 2000;
    private int attemptCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());

    public boolean isLimitReached() {
        attemptCount++;
        // While limited, the counter keeps rising and no new reset is posted; the earlier pending
        // reset clears it.
        if (attemptCount >= 2) {
            return true;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                attemptCount = 0;
            }
        }, resetDelayMs);
        return false;
    }
}
