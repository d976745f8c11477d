/*
 * Runs a task on the main Looper once, a set number of times, or for a span of seconds, with a
 * fixed interval between repeats. Every public start method ends in schedule, which cancels any
 * pending tick, stores the mode, interval and counter in fields, then posts tick. Each tick runs
 * the task and then either reposts itself or calls onFinish. All state is per instance, so
 * starting again replaces the current run.
 */
package com.nd.base.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Periodic task runner.
 */
public class PeriodicRunner {
	
	/**
	 * Passed as a count or a duration, this value means repeat with no limit.
	 */
	public static final int INFINITE = -1;
	
	public interface FinishableRunnable extends Runnable {
		void onFinish();
	}

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable task;
	private long interval;
	private boolean useCount;
	private boolean stopped = false;
	private int remainingCount;
	private long startTime;
	private int durationSeconds;

	/**
	 * With count 3, remainingCount goes from 3 to 2 to 1, so the task runs three times and the
	 * third run calls onFinish instead of reposting. stopped is checked after task.run, so a
	 * stop() called from inside the task ends the run without onFinish.
	 */
	private Runnable tick = new Runnable() {
		
		@Override
		public void run() {
			task.run();
			if (stopped) return;
			
			if (useCount) { 
				if (remainingCount == INFINITE) {
					handler.postDelayed(this, interval);
				} else if (remainingCount > 1) {
					remainingCount--;
					handler.postDelayed(this, interval);
				} else if (task instanceof FinishableRunnable) {
					((FinishableRunnable) task).onFinish();
				}
			} else {
				if (durationSeconds == INFINITE) {
					handler.postDelayed(this, interval);
				} else if ((System.currentTimeMillis() - startTime) / 1000 < durationSeconds ) {
					handler.postDelayed(this, interval);
				} else if (task instanceof FinishableRunnable) {
					((FinishableRunnable) task).onFinish();
				}
			}
		}
		
	};

	public void start(Runnable task) {
		startDelayed(task, 0);
	}
	
	public void startRepeating(Runnable task, long interval) {
		startDelayedCount(task, 0, interval, INFINITE);
	}
	
	public void startDelayed(Runnable task, long delay) {
		// A count of 0 is neither INFINITE nor above 1, so tick goes straight to onFinish after
		// the single run.
		startDelayedCount(task, delay, 0, 0);
	}
	
	public void startRepeatingCount(Runnable task, long interval, int count) {
		schedule(task, 0, interval, count, -1, true);
	}
	
	public void startDelayedRepeating(Runnable task, long delay, long interval) {
		startDelayedCount(task, delay, interval, INFINITE);
	}
	
	public int getRemainingCount() {
		return remainingCount;
	}
	
	public void startDelayedCount(Runnable task, long delay, long interval, int count) {
		schedule(task, delay, interval, count, -1, true);
	}
	
	public void startWithIntDelay(Runnable task, int delay, long interval, int count) {
		schedule(task, delay, interval, count, -1, true);
	}
	
	public void startForDuration(Runnable task, long interval, int duration) {
		schedule(task, 0, interval, INFINITE, duration, false);
	}
	
	private void schedule(Runnable task, long delay, long interval, int count, int durationSeconds, boolean useCount) {
		stopped = false;
		// Cancelling first keeps an earlier run from ticking alongside the new one, because every
		// run shares this one tick Runnable.
		handler.removeCallbacks(tick);
		this.task = task;
		this.interval = interval;
		this.useCount = useCount;
		
		if (useCount) {
			remainingCount = count;
		} else {
			this.durationSeconds = durationSeconds;
			startTime = System.currentTimeMillis();
		}
		
		if (delay <= 0) {
			handler.post(tick);
		} else {
			handler.postDelayed(tick, delay);
		}
	}
	
	public void stop() {
		stopped = true;
		handler.removeCallbacks(tick);
	}
	
}
