/*
 * Finds the newest version from a JSON config fetched over HTTP and builds the download address
 * from it. checkVersion requests url, parses the body into HomerResponseInfo and stores the
 * download address made by joining the config's path onto UpdateServerConfig.getBaseUrl().
 * getVersionCode returns the parsed max_ver. Because downloadUrl is only filled in as a side
 * effect of checkVersion, getDownloadUrl is meaningful only after a check. Only updateType, url
 * and forceUpdate survive parceling.
 */
package com.nd.update.updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.update.UpdateInitiator;
import com.nd.update.UpdateResources;
import com.nd.update.UpdateServerConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 获得最新版本号的策略，根据Homer的版本配置文件。
 */
public class HomerVersionCheckStrategy implements VersionCheckStrategy {

	private static final String MIN_VER_KEY = "min_ver";
	private static final String MAX_VER_KEY = "max_ver";
	private static final String BRIEF_KEY = "brief";
	private static final String APP_DES_KEY = "app_des";
	private static final String UPDATE_DES_KEY = "update_des";
	private static final String PATH_KEY = "path";

	/**
	 * 更新类型
	 */
	protected int updateType = 0;
	/**
	 * 下载最新的更新包地址
	 */
	protected String downloadUrl = null;
	/**
	 * 新版本说明文件
	 */
	protected String releaseNote = null;

	/**
	 * 是否强制更新
	 */
	protected int forceUpdate = 0;

	@Override
	public boolean isForceUpdate() {
		return forceUpdate == 1;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String getReleaseNote() {
		return releaseNote;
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

	private static String joinUrl(String prefix, String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (prefix.endsWith("/")) {
			return prefix + path;
		} else {
			return prefix + "/" + path;
		}
	}

	private int getLocalVersionCode() {
		Context context = UpdateResources.getContext();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns the parsed config, or null on any failure: a bad URL, a connection error, a non-200
	 * status and an unreadable or malformed body all end in the outer catch.
	 */
	public HomerResponseInfo checkVersion() {
		HomerResponseInfo responseInfo = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Manual checks stop trying to connect after 5 seconds, while an AUTO_CHECK waits
				// up to 20 seconds.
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
					JSONObject config = new JSONObject(json.toString());
					responseInfo = new HomerResponseInfo(config);
					downloadUrl = joinUrl(UpdateServerConfig.getBaseUrl(), responseInfo.path);

					return responseInfo;
				} else {
					// Thrown so that a non-200 status leaves through the same outer catch as other
					// failures and yields null.
					throw new RuntimeException(String.format("Received %d from server", response));
				}
			} finally {
				// Runs on both the success path and the failure path, before the outer catch sees
				// any exception.
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int getVersionCode() throws Exception {
		return checkVersion().versionCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: updateType, url, forceUpdate.
		// downloadUrl is not carried, so a restored instance needs a new check.
		dest.writeInt(updateType);
		dest.writeString(url);
		dest.writeInt(forceUpdate);
	}

	public HomerVersionCheckStrategy(String url, int updateType) {
		super();
		this.url = url;
		this.updateType = updateType;
	}

	private HomerVersionCheckStrategy(Parcel source) {
		updateType = source.readInt();
		url = source.readString();
		forceUpdate = source.readInt();
	}

	public static final Parcelable.Creator<HomerVersionCheckStrategy> CREATOR = new Parcelable.Creator<HomerVersionCheckStrategy>() {

		@Override
		public HomerVersionCheckStrategy createFromParcel(Parcel source) {
			return new HomerVersionCheckStrategy(source);
		}

		@Override
		public HomerVersionCheckStrategy[] newArray(int size) {
			return new HomerVersionCheckStrategy[size];
		}

	};

	private static class HomerResponseInfo {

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
		 * Versions are read as strings so that both 12 and 12.0 work. Integer.parseInt handles
		 * "12". If either value fails, both are read again through Double and truncated, so "12.0"
		 * becomes 12.
		 */
		HomerResponseInfo(JSONObject obj) {

			try {

				// 用getString来获取，兼容整数和浮点数值
				try {
					minVer = Integer.parseInt(obj.getString(MIN_VER_KEY));
					maxVer = Integer.parseInt(obj.getString(MAX_VER_KEY));
				} catch (Exception e) {
					minVer = (int) Double.parseDouble(obj.getString(MIN_VER_KEY));
					maxVer = (int) Double.parseDouble(obj.getString(MAX_VER_KEY));
				}

				// versionCode mirrors maxVer. optString gives an empty string for any text key
				// that is absent.
				versionCode = maxVer;
				brief = obj.optString(BRIEF_KEY);
				appDes = obj.optString(APP_DES_KEY);
				updateDes = obj.optString(UPDATE_DES_KEY);
				path = obj.optString(PATH_KEY);
			} catch (Exception e) {
				// A missing version key or a value that can't be parsed lands here, leaving minVer
				// and maxVer at -1, versionCode at 0 and the text fields null.
				minVer = -1;
				maxVer = -1;
				versionCode = 0;
				e.printStackTrace();
			}

		}
	}

}
