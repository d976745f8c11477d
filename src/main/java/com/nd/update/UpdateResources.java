/*
 * Collects the update library's resource ids and the storage helpers for the downloaded APK. The
 * APK has a fixed name. It lives in internal storage on HONEYCOMB and newer, and under the
 * external files directory on older versions. The version and size of the last download are kept
 * in shared preferences named after the package. isApkDownloaded checks the stored version
 * together with whether the file exists, and computeMd5 gives a file's hex digest.
 */
package com.nd.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nd.base.AppContext;
import com.zalvarel.lordevex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

@SuppressWarnings("deprecation")
public class UpdateResources {

	public static final int cancelLabel = R.string.lib_updater_cancel;
	public static final int okLabel = R.string.lib_updater_ok;
	public static final int checkingMsg = R.string.lib_updater_new_version_checking;
	/** 发现新版本信息 */
	public static final int newVersionMsg = R.string.lib_updater_new_version_msg;
	/** 版本已下载,可安装信息 */
	public static final int installNewVersionMsg = R.string.lib_updater_install_new_version_msg;
	public static final int versionCodeLabel = R.string.lib_updater_version_code;
	public static final int networkErrorMsg = R.string.lib_updater_network_error;
	public static final int latestVersionMsg = R.string.lib_updater_lattest_version_msg;
	public static final int startDownloadLabel = R.string.lib_updater_start_download;
	public static final int startInstallLabel = R.string.lib_updater_start_install;
	public static final int hintTitle = R.string.lib_updater_hint;

	/**
	 * The notification title reuses the hint title string.
	 */
	public static final int notificationTitle = UpdateResources.hintTitle;
	public static final int downloadProgressMsg = R.string.lib_updater_download_progress;
	public static final int downloadSuccessMsg = R.string.lib_updater_download_success;
	public static final int downloadNotificationLayout = R.layout.lib_updater_download_notification;
	public static final int iconView = R.id.iv_download;
	public static final int progressPercentView = R.id.progress_percent;
	public static final int downloadProgressView = R.id.download_progress;
	public static final int appIcon = R.drawable.lib_updater_app_icon;

	public static Context getContext() {
		return AppContext.getContext();
	}

	public static File getApkFile() {
		File dir = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dir = getContext().getFilesDir();
		}else {
			dir = new File(getContext().getExternalFilesDir(null), ".ndcupdate_apk");
		}
		// Makes sure the directory exists before the File is returned. The file itself is not
		// created.
		dir.mkdirs();
		return new File(dir, "ndcupdate.apk");
	}

	public static int getLastDownloadSize() {
		// An unset value reads as 0.
		SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		return pref.getInt("last_download_apk_size", 0);
	}

	public static int getLastDownloadVersion() {
		SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		return pref.getInt("last_download_apk_version", 0);
	}

	public static void saveLastDownload(int version, int downloadedBytes) {
		SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
		// Uses two separate commits, writing the version before the size.
		pref.edit().putInt("last_download_apk_version", version).commit();
		pref.edit().putInt("last_download_apk_size", downloadedBytes).commit();
	}

	public static OutputStream openApkOutput(File file) throws FileNotFoundException {
		OutputStream out = null;
		// On HONEYCOMB and newer, the file argument is ignored. openFileOutput writes
		// ndcupdate.apk in the files directory, which is the same path getApkFile returns there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Private; the package installer reads it through the FileProvider
			out = getContext().openFileOutput("ndcupdate.apk", Context.MODE_PRIVATE);
		}else {
			out = new FileOutputStream(file);
		}
		return out;
	}

	public static boolean isApkDownloaded(int newVersionCode) {
		int version = getLastDownloadVersion();
		// Version 0 means none is recorded, so it never matches. Example: stored 42 and new 42
		// with the file present gives true, while stored 41 gives false.
		if (version != 0 && version == newVersionCode) {
			File oldApkFile = UpdateResources.getApkFile();
			if (oldApkFile != null && oldApkFile.exists()) {
				return true;
			}
		}
		return false;
	}

	public static String computeMd5(File file) {
		// Returns null for null, for directories and for missing files, and also for any read or
		// digest failure.
		if (file == null || !file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Signum 1 keeps the value non-negative, and %032x restores the leading zeros BigInteger
		// would drop, so the result is always 32 hex characters.
		return String.format("%032x", bigInt);
	}
}
