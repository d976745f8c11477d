/*
 * Runs the same dialog flow as the EventBus listener, but is fed by broadcasts with the action
 * com.nd.update.act. The constructor registers the receiver on the given context, and unregister
 * removes it from that same context. Results come from intent extras, and OK on the update prompt
 * sends the PendingIntent carried with it.
 */
package com.nd.update;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.util.Log;

import com.nd.base.AppContext;
import com.nd.update.updater.UpdateService;

public class UpdateEventReceiver extends BroadcastReceiver implements UpdateChecker.Unregistrable {
	/**
	 * Any failure while sending, such as a parcelable of the wrong type or a cancelled
	 * PendingIntent, cancels the update instead.
	 */
	private static class UpdateConfirmCbk extends UpdateDialogActivity.OnUserRsp {

		@Override
		public void onOk(Parcelable p) {
			try {
				PendingIntent intent = (PendingIntent) p;
				intent.send();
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
	
	
	
	Context context;

	/**
	 * Registration starts as soon as the receiver is built, so every instance needs a matching
	 * unregister.
	 */
	public UpdateEventReceiver(Context context){
		this.context = context;
		context.registerReceiver(this, createFilter());
	}
	
	public static IntentFilter createFilter() {
		return new IntentFilter("com.nd.update.act");
	}

	@Override
	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getAction().equals("com.nd.update.act")) {
			return;
		}
		// A missing result extra reads as -1 and so shows the unknown-error dialog.
		int result = intent.getIntExtra("check_update_result", -1);
		// 1: new version available, 2: new version already downloaded
		boolean updateAvailable = result == 1;
		boolean downloaded = result == 2;
		// A missing version code reads as 0, which isApkDownloaded never treats as downloaded.
		int versionCode = intent.getIntExtra("update_version_code", 0);
		if (updateAvailable || downloaded) {
			int newVersionMsg = (updateAvailable ? UpdateResources.newVersionMsg
					: UpdateResources.installNewVersionMsg);
			showUpdateConfirm(versionCode, updateAvailable, newVersionMsg,
							intent.getStringExtra("release_note"), 
							intent.getParcelableExtra("update_intent"));
			return;
		}

		// Uses the context stored at construction, not the one passed to onReceive.
		String versionLabel = this.context.getString(UpdateResources.versionCodeLabel);
		try {
			versionLabel += this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 3: network error, 0: already the latest version
		if (result == 3) {
			showStatusDialog(this.context.getString(UpdateResources.networkErrorMsg) + "\n" + versionLabel);
		} else if (result == 0) {
			showStatusDialog(this.context.getString(UpdateResources.latestVersionMsg) + "\n" + versionLabel);
		} else {
			showStatusDialog("未知错误:\n" + versionLabel);
		}
	}

	private void showStatusDialog(String msg) {
		UpdateDialogActivity.showAlreadyLatest(msg, AppContext.getContext().getString(UpdateResources.hintTitle));
	}

	private void showUpdateConfirm(int versionCode, boolean updateAvailable, int newVersionMsg, String releaseNote,
					PendingIntent updateIntent) {

		String title = AppContext.getContext().getString(UpdateResources.notificationTitle);
		String message = (String) context.getText(newVersionMsg);
		if (releaseNote != null) {
			message = message + "\n" + releaseNote;
		}
		boolean downloaded = UpdateResources.isApkDownloaded(versionCode);

		UpdateConfirmCbk cbk = new UpdateConfirmCbk();
		// Force update is always false on this path, so the cancel and close buttons stay visible.
		UpdateDialogActivity.showUpdateDialog(!updateAvailable || downloaded, message, title, false, updateIntent, cbk);
		
		Log.e("showUpdateConfirm", "showUpdateConfirm");
	}
}
