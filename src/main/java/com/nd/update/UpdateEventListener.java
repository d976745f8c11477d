/*
 * Turns update-check results posted on EventBus into dialogs. Registration happens in the
 * constructor and lasts until unregister is called. Results 1 and 2 open the update prompt. Its
 * callback sends the event's Intent as wakeful work on OK, and calls UpdateService.cancelUpdate on
 * cancel or on failure. Other results open a status dialog that ends with the installed
 * versionName.
 */
package com.nd.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;

import com.nd.base.AppContext;
import com.nd.update.updater.UpdateService;
import com.nd.update.wakeful.WakefulIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateEventListener implements UpdateChecker.Unregistrable {

	Context context;

	public UpdateEventListener(Context context) {
		this.context = context;
		EventBus.getDefault().register(this);
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * ThreadMode.MAIN makes EventBus deliver this on the main thread, whatever thread posted the
	 * event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateEvent event) {
		Log.e("UpdateEventListener", "onEventMainThread");
		// 1: new version available, 2: new version already downloaded
		boolean updateAvailable = event.result == 1;
		boolean downloaded = event.result == 2;
		if (updateAvailable || downloaded) {
			int newVersionMsg = (updateAvailable ? UpdateResources.newVersionMsg
					: UpdateResources.installNewVersionMsg);
			showUpdateConfirm(event.versionCode, updateAvailable, newVersionMsg, event.releaseNote, event.intent, event.forceUpdate);
			return;
		}

		// If the package lookup fails, the label is shown without a version name.
		String versionLabel = context.getString(UpdateResources.versionCodeLabel);
		try {
			versionLabel += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 3: network error, 0: already the latest version
		if (event.result == 3) {
			showStatusDialog(context.getString(UpdateResources.networkErrorMsg) + "\n" + versionLabel);
		} else if (event.result == 0) {
			showStatusDialog(context.getString(UpdateResources.latestVersionMsg) + "\n" + versionLabel);
		} else {
			// Any code other than 0 to 3 lands here.
			showStatusDialog("未知错误:\n" + versionLabel);
		}
	}

	private void showStatusDialog(String msg) {
		UpdateDialogActivity.showAlreadyLatest(msg, AppContext.getContext().getString(UpdateResources.hintTitle));
	}

	private void showUpdateConfirm(int versionCode, boolean updateAvailable, int newVersionMsg, String releaseNote, Intent intent, boolean forceUpdate) {

		String title = AppContext.getContext().getString(UpdateResources.notificationTitle);
		String message = (String) context.getText(newVersionMsg);
		if (releaseNote != null) {
			message = message + "\n" + releaseNote;
		}
		// isInstall is true when the result was 2, or when an APK for this versionCode is already
		// on disk. Example: result 1, stored version 42, new version 42 and the file present still
		// shows install.
		boolean downloaded = UpdateResources.isApkDownloaded(versionCode);

		UpdateConfirmCbk cbk = new UpdateConfirmCbk();
		UpdateDialogActivity.showUpdateDialog(!updateAvailable || downloaded, message, title, forceUpdate, intent, cbk);
		Log.e("showUpdateConfirm", "showUpdateConfirm");
	}

	private static class UpdateConfirmCbk extends UpdateDialogActivity.OnUserRsp {

		@Override
		public void onOk(Parcelable p) {
			try {
				// A parcelable that is not an Intent makes this cast throw, which is caught and
				// cancels the update.
				Intent intent = (Intent) p;

				WakefulIntentService.sendWakefulWork(AppContext.getContext(), intent);
			} catch (Exception e) {
				e.printStackTrace();
				UpdateService.cancelUpdate();
			}
		}

		@Override
		public void onCancel(Parcelable p) {
			UpdateService.cancelUpdate();
		}
	}

	/**
	 * Posted to EventBus. result holds the 0 to 3 codes handled above, and intent is what OK sends
	 * when result is 1 or 2.
	 */
	public static final class UpdateEvent {
		public int result;
		public boolean forceUpdate = false;
		public int versionCode;
		public String releaseNote;
		public Intent intent;

		public UpdateEvent(int result) {
			this.result = result;
		}
	}
}
