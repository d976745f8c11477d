package com.nd.update.updater;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

/**
 * 下载升级文件的策略
 */
public interface DownloadStrategy extends Parcelable {

	/**
	 * 获得最新版本的升级文件uri
	 */
	public Uri resolveUri(Context context, String url, int versionCode) throws Exception;

}
