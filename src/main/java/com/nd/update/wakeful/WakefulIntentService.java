/*
 * Base IntentService that keeps the CPU awake from sendWakefulWork until doWakefulWork returns,
 * using one wake lock shared by the whole process.
 */
package com.nd.update.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 持有唤醒锁执行后台任务的IntentService
 */
public abstract class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock lockStatic;

	public WakefulIntentService(String name) {
		super(name);
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			// Created once from the application context; reference counting pairs each acquire
			// with one release.
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lordevex:update");
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		// The timeout of 600,000 ms, ten minutes, frees the lock if the work never finishes.
		getLock(context).acquire(10 * 60 * 1000L);
		context.startService(intent);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			// The isHeld check avoids an under-locked exception when the service was started
			// without sendWakefulWork, for example from a PendingIntent.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
