/*
 * Keeps the update-ignore state in one shared SharedPrefsStore, created when the class is first
 * used, under "ignore_time" (a long, default 0) and "isIgnore" (a boolean, default false). Each
 * setter commits at once.
 */
package com.nd.update.prefs;

/**
 * 上次检测到新版本时忽略的信息
 */
public class IgnoreStore {
	private static SharedPrefsStore store = new SharedPrefsStore();

	/**
	 * 获取忽略的时间
	 */
	public static long getIgnoreTime() {
		return store.getLong("ignore_time", 0);
	}

	/**
	 * 是否忽略更新
	 */
	public static boolean isIgnored() {
		return store.getBoolean("isIgnore", false);
	}

	/**
	 * 设置忽略的时间
	 */
	public static void setIgnoreTime(long ignoreTime) {
		store.putLong("ignore_time", ignoreTime);
	}

	/**
	 * 设置是否忽略升级
	 */
	public static void setIgnored(boolean isIgnore) {
		store.putBoolean("isIgnore", isIgnore);
	}
}
