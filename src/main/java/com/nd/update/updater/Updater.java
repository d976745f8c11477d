/*
 * Builder that collects the four strategies. Unless an update is already running, it puts them in
 * an intent and starts UpdateService under a wake lock.
 */
package com.nd.update.updater;

import android.content.Context;
import android.content.Intent;

import com.nd.update.wakeful.WakefulIntentService;

/**
 * 启动一次更新流程：检查版本、确认、下载、确认安装
 */
public class Updater {

	public static class Builder {
		private final Context context;
		private VersionCheckStrategy versionCheckStrategy;
		private ConfirmationStrategy confirmationStrategy;
		private DownloadStrategy downloadStrategy;
		private ConfirmationStrategy installConfirmationStrategy;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setVersionCheckStrategy(VersionCheckStrategy strategy) {
			versionCheckStrategy = strategy;
			return this;
		}

		public Builder setConfirmationStrategy(ConfirmationStrategy strategy) {
			confirmationStrategy = strategy;
			return this;
		}

		public Builder setDownloadStrategy(DownloadStrategy strategy) {
			downloadStrategy = strategy;
			return this;
		}

		public Builder setInstallConfirmationStrategy(ConfirmationStrategy strategy) {
			installConfirmationStrategy = strategy;
			return this;
		}

		public void start() {
			// markRunning makes a second start during a running flow return silently; the flag is
			// cleared only by UpdateService.cancelUpdate.
			if (!UpdateService.markRunning()) {
				return;
			}
			Intent intent = new Intent(context, UpdateService.class);
			// Unset strategies go in as null extras. check calls the version check strategy
			// unconditionally, so that one must be set.
			intent.putExtra(UpdateService.EXTRA_VERSION_CHECK, versionCheckStrategy);
			intent.putExtra(UpdateService.EXTRA_CONFIRMATION, confirmationStrategy);
			intent.putExtra(UpdateService.EXTRA_DOWNLOAD, downloadStrategy);
			intent.putExtra(UpdateService.EXTRA_INSTALL_CONFIRMATION, installConfirmationStrategy);
			WakefulIntentService.sendWakefulWork(context, intent);
		}
	}
}
