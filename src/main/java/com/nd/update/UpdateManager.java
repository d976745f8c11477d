/*
 * Starts a user-triggered update check and calls the listener once, on the main thread, when the
 * first UpdateEvent arrives. Each checkUpdate registers its own waiter, which unregisters itself
 * on that event.
 */
package com.nd.update;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户触发的版本检查；检查有结果(弹出对话框)时回调一次
 */
public class UpdateManager {

	public interface OnCompleteListener {
		void onComplete();
	}

	public static UpdateManager with(Activity activity) {
		return new UpdateManager();
	}

	public void checkUpdate(OnCompleteListener listener) {
		// Registered before the check starts, so an event posted quickly is not missed.
		EventBus.getDefault().register(new ResultWaiter(listener));
		UpdateChecker.startUserCheck();
	}

	public static class ResultWaiter {
		private final OnCompleteListener listener;

		ResultWaiter(OnCompleteListener listener) {
			this.listener = listener;
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(UpdateEventListener.UpdateEvent event) {
			EventBus.getDefault().unregister(this);
			listener.onComplete();
		}
	}
}
