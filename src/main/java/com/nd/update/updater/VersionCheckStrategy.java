package com.nd.update.updater;

import android.os.Parcelable;

/**
 * 获得最新版本号的策略
 */
public interface VersionCheckStrategy extends Parcelable {

	/**
	 * 获得服务器上的最新版本号
	 */
	public int getVersionCode() throws Exception;

	/**
	 * 最新版本的下载地址
	 */
	public String getDownloadUrl();

	/**
	 * 新版本说明
	 */
	public String getReleaseNote();

	/**
	 * 是否强制更新
	 */
	public boolean isForceUpdate();

	/**
	 * 更新类型(UpdateInitiator.UpdateType的ordinal)
	 */
	public int getUpdateType();
}
