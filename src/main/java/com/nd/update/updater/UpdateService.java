/*
 * IntentService that runs one update step per intent. With no step it checks the server version,
 * then either asks a ConfirmationStrategy to proceed or posts an UpdateEvent carrying a ready-made
 * intent for the next step. The download and install steps run directly inside this worker when a
 * confirmation returns true. Otherwise they run later through that intent or through the
 * PendingIntent given to the confirmation. The static running flag, set in Updater.start, blocks a
 * second flow until cancelUpdate clears it, and progress is shown in one notification with a fixed
 * id.
 */
package com.nd.update.updater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.nd.update.UpdateEventListener.UpdateEvent;
import com.nd.update.UpdateInitiator;
import com.nd.update.UpdateResources;
import com.nd.update.prefs.IgnoreStore;
import com.nd.update.wakeful.WakefulIntentService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 更新流程的后台服务：检查版本 → 通知确认 → 下载 → 安装。
 * 结果以UpdateEvent发送：1 有新版本，2 新版本已下载，0 已是最新，3 网络错误。
 */
public class UpdateService extends WakefulIntentService {

	public static final String EXTRA_VERSION_CHECK = "version_check_strategy";
	public static final String EXTRA_CONFIRMATION = "confirmation_strategy";
	public static final String EXTRA_DOWNLOAD = "download_strategy";
	public static final String EXTRA_INSTALL_CONFIRMATION = "install_confirmation_strategy";
	private static final String EXTRA_STEP = "step";
	private static final String EXTRA_URL = "download_url";
	private static final String EXTRA_VERSION_CODE = "version_code";
	private static final String EXTRA_RELEASE_NOTE = "release_note";
	private static final String EXTRA_FORCE_UPDATE = "force_update";
	private static final String EXTRA_APK_PATH = "apk_path";
	private static final String STEP_DOWNLOAD = "download";
	private static final String STEP_INSTALL = "install";

	private static final String CHANNEL_ID = "app_update";
	private static final int NOTIFICATION_ID = 99369922;

	/**
	 * Static and read by check, so it must be set before the service runs; it keeps its last value
	 * for later checks.
	 */
	private static int updateType = UpdateInitiator.UpdateType.AUTO_CHECK.ordinal();
	/**
	 * Cleared by cancelUpdate on the no-update, download-failure and install paths; posting result
	 * 1 or 2 leaves it set.
	 */
	private static boolean running = false;

	public UpdateService() {
		super("UpdateService");
	}

	public static void setUpdateType(int type) {
		updateType = type;
	}

	/** 标记更新开始；已有更新在进行时返回false */
	static synchronized boolean markRunning() {
		// Synchronized with cancelUpdate so that two starts cannot both see false.
		if (running) {
			return false;
		}
		running = true;
		return true;
	}

	public static synchronized void cancelUpdate() {
		running = false;
		NotificationManager manager = (NotificationManager) UpdateResources.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		// Updater.start sends no step, so the first run always checks.
		String step = intent.getStringExtra(EXTRA_STEP);
		if (STEP_DOWNLOAD.equals(step)) {
			download(intent);
		} else if (STEP_INSTALL.equals(step)) {
			install(intent);
		} else {
			check(intent);
		}
	}

	private void check(Intent intent) {
		VersionCheckStrategy versionCheck = intent.getParcelableExtra(EXTRA_VERSION_CHECK);
		boolean userTrigger = updateType == UpdateInitiator.UpdateType.USER_TRIGGER.ordinal();
		if (userTrigger) {
			// 用户主动检查时不受上次取消后10小时的限制
			IgnoreStore.setIgnored(true);
		}
		int versionCode;
		try {
			// Any exception from the strategy becomes 0, which is reported as result 3.
			versionCode = versionCheck.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
			versionCode = 0;
		}
		// Example: a server version of 0 posts 3 for a user check. Server 12 with local 12 posts
		// 0, and server 13 with local 12 continues. Automatic checks end silently.
		if (versionCode == 0 || versionCode <= getLocalVersionCode()) {
			cancelUpdate();
			if (userTrigger) {
				EventBus.getDefault().post(new UpdateEvent(versionCode == 0 ? 3 : 0));
			}
			return;
		}

		// The next intent carries everything the later steps read, so each step can run from its
		// own intent alone.
		Intent next = new Intent(this, UpdateService.class);
		next.putExtra(EXTRA_DOWNLOAD, (DownloadStrategy) intent.getParcelableExtra(EXTRA_DOWNLOAD));
		next.putExtra(EXTRA_INSTALL_CONFIRMATION,
				(ConfirmationStrategy) intent.getParcelableExtra(EXTRA_INSTALL_CONFIRMATION));
		next.putExtra(EXTRA_URL, versionCheck.getDownloadUrl());
		next.putExtra(EXTRA_VERSION_CODE, versionCode);
		next.putExtra(EXTRA_RELEASE_NOTE, versionCheck.getReleaseNote());
		next.putExtra(EXTRA_FORCE_UPDATE, versionCheck.isForceUpdate());

		// If a file is already recorded for this version, downloading is skipped and the flow goes
		// straight to the install offer.
		if (UpdateResources.isApkDownloaded(versionCode)) {
			next.putExtra(EXTRA_STEP, STEP_INSTALL);
			next.putExtra(EXTRA_APK_PATH, UpdateResources.getApkFile().getPath());
			post(2, next);
			return;
		}
		next.putExtra(EXTRA_STEP, STEP_DOWNLOAD);
		ConfirmationStrategy confirmation = intent.getParcelableExtra(EXTRA_CONFIRMATION);
		// A true answer continues in this same worker; a null strategy or a false answer posts
		// result 1 with next.
		if (confirmation != null && confirmation.confirm(this, pendingIntent(next))) {
			download(next);
		} else {
			post(1, next);
		}
	}

	private void download(Intent intent) {
		int versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0);
		DownloadStrategy downloadStrategy = intent.getParcelableExtra(EXTRA_DOWNLOAD);
		// Only this strategy type reports progress; other strategies show just 0 and 100.
		if (downloadStrategy instanceof SimpleHttpDownloadStrategy) {
			((SimpleHttpDownloadStrategy) downloadStrategy).setProgressListener(this::notifyProgress);
		}
		Uri apk;
		try {
			// Shows the notification before connecting.
			notifyProgress(0);
			apk = downloadStrategy.resolveUri(this, intent.getStringExtra(EXTRA_URL), versionCode);
			notifyProgress(100);
		} catch (Exception e) {
			e.printStackTrace();
			cancelUpdate();
			EventBus.getDefault().post(new UpdateEvent(3));
			return;
		}

		// The copy keeps every extra of the download intent; only the step changes and the path is
		// added.
		Intent next = new Intent(intent);
		next.putExtra(EXTRA_STEP, STEP_INSTALL);
		next.putExtra(EXTRA_APK_PATH, apk.getPath());
		ConfirmationStrategy installConfirmation = intent.getParcelableExtra(EXTRA_INSTALL_CONFIRMATION);
		if (installConfirmation != null && installConfirmation.confirm(this, pendingIntent(next))) {
			install(next);
		} else {
			post(2, next);
		}
	}

	private void install(Intent intent) {
		File apk = new File(intent.getStringExtra(EXTRA_APK_PATH));
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service, and the read grant lets the
		// installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(install);
		// Ends the flow once the installer has been started, which also removes the progress
		// notification.
		cancelUpdate();
	}

	private void post(int result, Intent next) {
		UpdateEvent event = new UpdateEvent(result);
		// Missing extras fall back to 0, null and false.
		event.versionCode = next.getIntExtra(EXTRA_VERSION_CODE, 0);
		event.releaseNote = next.getStringExtra(EXTRA_RELEASE_NOTE);
		event.forceUpdate = next.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		event.intent = next;
		EventBus.getDefault().post(event);
	}

	private PendingIntent pendingIntent(Intent next) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the latest next intent.
		return PendingIntent.getService(this, 0, next,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private int getLocalVersionCode() {
		try {
			// A failed lookup gives 0, so any positive server version counts as newer.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void notifyProgress(int percent) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel id that already exists does not add a second channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(UpdateResources.notificationTitle), NotificationManager.IMPORTANCE_LOW));
		RemoteViews views = new RemoteViews(getPackageName(), UpdateResources.downloadNotificationLayout);
		views.setImageViewResource(UpdateResources.iconView, UpdateResources.appIcon);
		// At 100 the success message replaces the percentage; at 42, the progress message is
		// followed by "42%".
		views.setTextViewText(UpdateResources.progressPercentView, percent >= 100
				? getString(UpdateResources.downloadSuccessMsg)
				: getString(UpdateResources.downloadProgressMsg) + percent + "%");
		views.setProgressBar(UpdateResources.downloadProgressView, 100, percent, false);
		// setOnlyAlertOnce keeps the frequent progress updates from alerting again.
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(UpdateResources.appIcon)
				.setCustomContentView(views)
				.setOnlyAlertOnce(true)
				.build();
		// Reusing NOTIFICATION_ID updates the same notification, which cancelUpdate later removes.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
