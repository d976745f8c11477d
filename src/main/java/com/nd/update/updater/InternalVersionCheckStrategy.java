/*
 * Reads the latest version from a JSON config that has versionCode, updateURL and releaseNote
 * keys. getVersionCode fetches url and returns the version code. As side effects it fills
 * downloadUrl and releaseNote, so their getters mean something only after it has run. This checker
 * reports failure by throwing rather than by returning a sentinel. Only updateType and url are
 * parceled.
 */
package com.nd.update.updater;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.update.UpdateInitiator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 根据自动更新组件内部格式的版本配置文件
 */
public class InternalVersionCheckStrategy implements VersionCheckStrategy {

	private static final String VERSION_CODE_KEY = "versionCode";
	private static final String UPDATE_URL_KEY = "updateURL";
	private static final String RELEASE_NOTE_KEY = "releaseNote";

	/**
	 * 服务器上的地址
	 */
	protected String url = null;
	/**
	 * 更新类型
	 */
	protected int updateType = 0;
	/**
	 * 下载最新的更新包地址
	 */
	protected String downloadUrl = null;
	/**
	 * 新版本说明
	 */
	protected String releaseNote = null;

	@Override
	public String getReleaseNote() {
		return releaseNote;
	}

	@Override
	public boolean isForceUpdate() {
		return false;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public int getUpdateType() {
		return updateType;
	}

	/**
	 * Every failure propagates to the caller: a malformed URL or network error from the
	 * connection, a non-200 status as a RuntimeException, and a missing or mistyped key as a
	 * JSONException from getInt or getString.
	 */
	@Override
	public int getVersionCode() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {

			// Manual checks get a 5-second connect timeout, and AUTO_CHECK gets 20 seconds.
			if (updateType != UpdateInitiator.UpdateType.AUTO_CHECK.ordinal()) {
				conn.setConnectTimeout(5000);
			} else {
				conn.setConnectTimeout(20000);
			}

			conn.connect();

			int response = conn.getResponseCode();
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
				int versionCode = config.getInt(VERSION_CODE_KEY);
				// If versionCode parses but a later key is missing, the exception leaves
				// downloadUrl and releaseNote holding whatever values they had before.
				downloadUrl = config.getString(UPDATE_URL_KEY);
				releaseNote = config.getString(RELEASE_NOTE_KEY);
				return versionCode;
			} else {
				throw new RuntimeException(String.format("Received %d from server", response));
			}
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
		// Must match the read order of the Parcel constructor: updateType, then url.
		dest.writeInt(updateType);
		dest.writeString(url);
	}

	public InternalVersionCheckStrategy(String url, int updateType) {
		super();
		this.url = url;
		this.updateType = updateType;
	}

	private InternalVersionCheckStrategy(Parcel source) {
		updateType = source.readInt();
		url = source.readString();
	}

	public static final Parcelable.Creator<InternalVersionCheckStrategy> CREATOR = new Parcelable.Creator<InternalVersionCheckStrategy>() {

		@Override
		public InternalVersionCheckStrategy createFromParcel(Parcel source) {
			return new InternalVersionCheckStrategy(source);
		}

		@Override
		public InternalVersionCheckStrategy[] newArray(int size) {
			return new InternalVersionCheckStrategy[size];
		}

	};

}
