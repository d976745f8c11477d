/*
 * Starts update checks by lazily creating one shared event listener, then passing the check type
 * to UpdateInitiator. stop unregisters and clears that listener, so a later start creates a fresh
 * one.
 */
package com.nd.update;

import com.nd.base.AppContext;
import com.nd.update.UpdateInitiator.UpdateType;

public class UpdateChecker {

	public static final boolean enabled = true;

	/** 检查更新(非用户触发) */
	public static void startAutoCheck() {
		if (listener == null) {
			listener = new UpdateEventListener(AppContext.getContext());
		}
		UpdateInitiator.start(UpdateType.AUTO_CHECK);
	}

	/** 检查更新(用户触发) */
	public static void startUserCheck() {
		if (listener == null) {
			listener = new UpdateEventListener(AppContext.getContext());
		}
		UpdateInitiator.start(UpdateType.USER_TRIGGER);
	}

	public static void stop() {
		if (listener != null) {
			listener.unregister();
			listener = null;
		}
	}

	/**
	 * Null until the first start. Both start methods share it.
	 */
	public static Unregistrable listener;

	public interface Unregistrable {
		void unregister();
	}
}
