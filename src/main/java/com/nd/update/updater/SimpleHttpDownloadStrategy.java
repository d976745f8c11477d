/*
 * Downloads the update over HttpURLConnection into one fixed file, reporting whole-percent
 * progress to an optional listener. It then records the version and size through UpdateResources
 * and returns a file URI. Parcelling writes nothing, so a copy rebuilt from a Parcel is a fresh
 * instance without a listener.
 */
package com.nd.update.updater;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.update.UpdateResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP下载升级文件的策略
 */
public class SimpleHttpDownloadStrategy implements DownloadStrategy {

	/** 下载进度(0-100)的接收者 */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * Not part of the parcelled state; UpdateService sets it after reading the strategy from its
	 * intent.
	 */
	private transient ProgressListener progressListener;

	public SimpleHttpDownloadStrategy() {
		super();
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * 下载的目标文件
	 */
	protected File getDownloadFile(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, and app-private
		// internal storage is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Every download overwrites the same file.
		return new File(dir, "update.apk");
	}

	protected OutputStream openOutput(Context context, File file) throws FileNotFoundException {
		return new FileOutputStream(file);
	}

	@Override
	public Uri resolveUri(Context context, String url, int versionCode) throws Exception {
		File file = getDownloadFile(context);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int response = conn.getResponseCode();
			// Any status other than 200 ends the download with an exception before the file is
			// opened.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException(String.format("Received %d from server", response));
			}
			// This is -1 when the server sends no length, which keeps percent at 0 for the whole
			// download.
			long total = conn.getContentLength();
			int downloaded = 0;
			int lastPercent = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = openOutput(context, file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					// Example: total 3,000,000 and downloaded 1,500,000 give 150,000,000 /
					// 3,000,000 = 50. The long multiply avoids int overflow once downloaded passes
					// about 21 MB.
					int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
					// Reporting only changed values caps listener calls at about 101.
					if (progressListener != null && percent != lastPercent) {
						lastPercent = percent;
						progressListener.onProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Reached only after both streams have closed without an exception.
			UpdateResources.saveLastDownload(versionCode, downloaded);
			return Uri.fromFile(file);
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// do nothing
	}

	public static final Parcelable.Creator<SimpleHttpDownloadStrategy> CREATOR = new Parcelable.Creator<SimpleHttpDownloadStrategy>() {

		@Override
		public SimpleHttpDownloadStrategy createFromParcel(Parcel source) {
			return new SimpleHttpDownloadStrategy();
		}

		@Override
		public SimpleHttpDownloadStrategy[] newArray(int size) {
			return new SimpleHttpDownloadStrategy[size];
		}

	};
}
