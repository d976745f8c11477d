/*
 * Checks the version config at UpdateServerConfig.getVersionConfigUrl() and decides whether and
 * how to offer an update. checkVersion parses the JSON into ToyResponseInfo and sets downloadUrl
 * and releaseNote. It then compares min_ver and max_ver with the installed version code to set
 * forceUpdate, and uses IgnoreStore to hide a recently dismissed optional update by setting its
 * versionCode to -1. getVersionCode turns a failed check into 0 and otherwise returns that
 * versionCode. The ignore flag is reset after every successful parse.
 */
package com.nd.update.updater;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.nd.update.UpdateInitiator;
import com.nd.update.UpdateServerConfig;
import com.nd.update.prefs.AppContextHolder;
import com.nd.update.prefs.IgnoreStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得最新版本号的策略，使用默认的版本配置地址。
 */
public class NDToyVersionCheckStrategy implements VersionCheckStrategy {

	private static final String MIN_VER_KEY = "min_ver";
	private static final String MAX_VER_KEY = "max_ver";
	private static final String BRIEF_KEY = "brief";
	private static final String APP_DES_KEY = "app_des";
	private static final String UPDATE_DES_KEY = "update_des";
	private static final String PATH_KEY = "path";
	private static final String FORCE_UPDATE_KEY = "force_update";

	/**
	 * 更新类型
	 */
	protected int updateType = 0;
	/**
	 * 下载最新的更新包地址
	 */
	protected String downloadUrl = null;
	/**
	 * 版本号
	 */
	protected String versionCodeText;
	/**
	 * 新版本说明文件
	 */
	protected String releaseNote = null;
	/**
	 * 是否强制更新
	 */
	protected int forceUpdate = 0;

	private int parseVersionCode() {
		return Integer.parseInt(versionCodeText);
	}

	@Override
	public String getReleaseNote() {
		return releaseNote;
	}

	@Override
	public boolean isForceUpdate() {
		return forceUpdate == 1;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public int getUpdateType() {
		return updateType;
	}

	public String getUpdateNote() {
		return null;
	}

	/**
	 * 服务器上的地址
	 */
	protected String url;

	/**
	 * Returns null on any failure, such as a bad URL, a connection error, a non-200 status or a
	 * malformed body, because every exception ends in the outer catch.
	 */
	public ToyResponseInfo checkVersion() {
		ToyResponseInfo responseInfo = null;
		try {
			Log.d("update", "url =" + url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (updateType != UpdateInitiator.UpdateType.AUTO_CHECK.ordinal()) {
					conn.setConnectTimeout(5000);
				} else {
					conn.setConnectTimeout(20000);
				}

				conn.connect();
				int response = conn.getResponseCode();

				// 如果连接成功
				if (response == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					StringBuilder json = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						json.append(line);
						json.append('\n');
					}
					reader.close();
					Log.d("update", "rspdata =" + json.toString());
					JSONObject config = new JSONObject(json.toString());
					responseInfo = new ToyResponseInfo(config);
					// The path is appended straight to the base URL, with no slash added or
					// removed.
					downloadUrl = UpdateServerConfig.getBaseUrl() + responseInfo.path;
					releaseNote = responseInfo.updateDes;
					// An installed version at or below min_ver forces the update: with min_ver 3,
					// version 3 is forced and version 4 is not. If the lookup returns -1, any
					// min_ver of -1 or more forces it.
					int localVersion = getLocalVersionCode();
					// 设置是否需要强制性升级
					forceUpdate = localVersion <= responseInfo.minVer ? 1 : 0;
					// Hiding applies only to optional updates where the installed version is older
					// than max_ver.
					if (forceUpdate != 1) {
						if (localVersion < responseInfo.maxVer) {
							long ignoreTime = IgnoreStore.getIgnoreTime();
							long curTime = System.currentTimeMillis();
							boolean isIgnore = IgnoreStore.isIgnored();
							// Hides the update while the last ignore time is within ten hours
							// (36,000,000 ms) and the flag is false. For example, with the time
							// stored 2 hours ago and the flag false, versionCode becomes -1. With
							// the default ignore time of 0 the gap is far larger than ten hours,
							// so nothing is hidden.
							if (curTime - ignoreTime <= 10 * 60 * 60 * 1000 && !isIgnore) {// 不超过十个小时不弹升级提示框
								responseInfo.versionCode = -1;
							}
						}
					}
					// Runs after every successful parse, whether or not the update was hidden, so
					// a true flag lasts for one check only.
					IgnoreStore.setIgnored(false);
					return responseInfo;
				} else {
					throw new RuntimeException(String.format("Received %d from server", response));
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}

	}

	public int getLocalVersionCode() {
		try {
			PackageManager pm = AppContextHolder.getContext().getPackageManager();
			String packageName = AppContextHolder.getContext().getPackageName();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public int getVersionCode() throws Exception {
		// A failed check gives 0, a recently ignored optional update gives -1, and every other
		// case gives max_ver.
		ToyResponseInfo toyResponseInfo = checkVersion();
		if (toyResponseInfo == null) {
			return 0;
		}
		return toyResponseInfo.versionCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order the Parcel constructor reads: updateType, url, versionCodeText,
		// forceUpdate. downloadUrl and releaseNote are not carried.
		dest.writeInt(updateType);
		dest.writeString(url);
		dest.writeString(versionCodeText);
		dest.writeInt(forceUpdate);
	}

	public NDToyVersionCheckStrategy(int updateType) {
		super();
		this.url = UpdateServerConfig.getVersionConfigUrl();
		this.updateType = updateType;
	}

	private NDToyVersionCheckStrategy(Parcel source) {
		updateType = source.readInt();
		url = source.readString();
		versionCodeText = source.readString();
		forceUpdate = source.readInt();
	}

	public static final Parcelable.Creator<NDToyVersionCheckStrategy> CREATOR = new Parcelable.Creator<NDToyVersionCheckStrategy>() {

		@Override
		public NDToyVersionCheckStrategy createFromParcel(Parcel source) {
			return new NDToyVersionCheckStrategy(source);
		}

		@Override
		public NDToyVersionCheckStrategy[] newArray(int size) {
			return new NDToyVersionCheckStrategy[size];
		}

	};

	private static class ToyResponseInfo {

		/**
		 * 最小版本号
		 */
		int minVer;
		/**
		 * 可以升级的最大版本号(即最新版本号)
		 */
		int maxVer;

		int versionCode;
		/**
		 * 产品摘要
		 */
		String brief;
		/**
		 * 行内新版介绍
		 */
		String appDes;
		/**
		 * 行外新版介绍
		 */
		String updateDes;
		/**
		 * apk地址
		 */
		String path;

		/**
		 * Versions are read as strings so that "12" and "12.0" both work. parseInt is tried first,
		 * and on any failure both values are read again through Double and truncated.
		 */
		ToyResponseInfo(JSONObject obj) {
			try {
				try {
					minVer = Integer.parseInt(obj.getString(MIN_VER_KEY));
					maxVer = Integer.parseInt(obj.getString(MAX_VER_KEY));
				} catch (Exception e) {
					minVer = (int) Double.parseDouble(obj.getString(MIN_VER_KEY));
					maxVer = (int) Double.parseDouble(obj.getString(MAX_VER_KEY));
				}
				versionCode = maxVer;
				brief = obj.optString(BRIEF_KEY);
				appDes = obj.optString(APP_DES_KEY);
				updateDes = obj.optString(UPDATE_DES_KEY);
				path = obj.optString(PATH_KEY);
			} catch (JSONException e) {
				minVer = -1;
				maxVer = -1;
				versionCode = 0;
				e.printStackTrace();
			}

		}
	}

}
