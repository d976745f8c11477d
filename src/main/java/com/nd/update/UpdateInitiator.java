/*
 * Builds and starts an Updater for one check. It wires in strategies for the version check,
 * confirmation, download and install confirmation. Before the updater starts, the check type's
 * ordinal is stored on UpdateService and also passed to the default version check.
 */
package com.nd.update;

import android.os.Build;

import com.nd.update.updater.ConfirmationStrategy;
import com.nd.update.updater.DownloadStrategy;
import com.nd.update.updater.InternalConfirmationStrategy;
import com.nd.update.updater.InternalHttpDownloadStrategy;
import com.nd.update.updater.NDToyVersionCheckStrategy;
import com.nd.update.updater.SimpleHttpDownloadStrategy;
import com.nd.update.updater.UpdateService;
import com.nd.update.updater.Updater;
import com.nd.update.updater.VersionCheckStrategy;

public class UpdateInitiator {
	
	/**
	 * When set, it replaces the default check for every later start, whatever the type.
	 */
	private static VersionCheckStrategy customVersionCheck;

	public enum UpdateType {
		AUTO_CHECK,
		USER_TRIGGER
	}
	
	public static void start(UpdateType updateType) {
		// The ordinal is 0 for AUTO_CHECK and 1 for USER_TRIGGER, so reordering the enum changes
		// the stored values.
		UpdateService.setUpdateType(updateType.ordinal());
		new Updater.Builder(UpdateResources.getContext())
		.setVersionCheckStrategy(resolveVersionCheck(updateType))
		.setConfirmationStrategy(createConfirmation())
		.setDownloadStrategy(createDownloadStrategy())
		.setInstallConfirmationStrategy(createInstallConfirmation())
		.start();
	}
	
	private static VersionCheckStrategy resolveVersionCheck(UpdateType updateType) {
		if (customVersionCheck != null) {
			return customVersionCheck;
		}
		return new NDToyVersionCheckStrategy(updateType.ordinal());
	}
	
	private static ConfirmationStrategy createConfirmation() {
		return new InternalConfirmationStrategy();
	}
	
	private static ConfirmationStrategy createInstallConfirmation() {
		return new InternalConfirmationStrategy();
	}
	
	// ^_^ For custom updateVersion impl
	public static void setVersionCheckStrategy(VersionCheckStrategy strategy) {
		customVersionCheck = strategy;
	}
	
	private static String getStringById(int resId) {
		return UpdateResources.getContext().getString(resId);
	}
	
	private static DownloadStrategy createDownloadStrategy() {
		// HONEYCOMB and newer use the internal download strategy. Older devices use the simple
		// HTTP one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new InternalHttpDownloadStrategy();
		}else {
			return new SimpleHttpDownloadStrategy();
		}
	}
}
