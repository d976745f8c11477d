/*
 * Static helpers that read the app's version code, version name, package name, label and
 * debuggable flag, mostly through the shared AppContext. Each returns a fallback (-1, "", or true
 * for debuggable) instead of throwing. Also compares dotted version strings numerically.
 */
package com.nd.base.util.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.nd.base.AppContext;

/**
 * 应用相关信息工具类
 */
public class AppUtils {

	/**
	 * Compares segment by segment as integers. For example, "1.10" vs "1.9" gives 1 because 10 >
	 * 9. If the shared prefix is equal, the string with more segments wins, so "1.2" vs "1.2.0"
	 * gives -1. A null or non-numeric segment throws and yields 0.
	 */
	public static int compareVersion(String version1, String version2) {
		try {
			if (version1.equals(version2)) {
				return 0;
			} else {
				String[] version1Array = version1.split("\\.");
				String[] version2Array = version2.split("\\.");
				int len1 = version1Array.length;
				int len2 = version2Array.length;
				int minLen = Math.min(len1, len2);
				// 每一位依次比较
				for (int i = 0; i < minLen; i++) {
					// 有不相等的则直接比较
					if (!version1Array[i].equals(version2Array[i])
							&& Integer.parseInt(version1Array[i]) != Integer.parseInt(version2Array[i])) {
						return Integer.parseInt(version1Array[i]) > Integer
								.parseInt(version2Array[i]) ? 1 : -1;
					}
				}
				// 前面相等，但是部分的位数不等，依旧是大于小于的关系
				return len1 == len2 ? 0 : len1 > len2 ? 1 : -1;
			}
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * 获取当前应用版本号
	 * @return
	 */
	public static int getVersionCode() {
		if(AppContext.getContext() == null)
			return -1;
		// Stays -1 when the package lookup fails.
		int versionCode = -1;
		try {
			versionCode = AppContext.getContext().getPackageManager()
					.getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode;

		} catch (Exception ignored) {
		}
		return versionCode;
	}

	/**
	 * 获取当前应用版本名
	 * @return
	 */
	public static String getVersionName() {
		if(AppContext.getContext() == null)
			return "";
		String versionName = "";
		try {
			versionName = AppContext.getContext().getPackageManager()
					.getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
			// A null version name is also turned into "".
			if(TextUtils.isEmpty(versionName))
				return "";
		} catch (Exception ignored) {
		}
		return versionName;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getPackageName() {
		if(AppContext.getContext() == null)
			return "";
		return AppContext.getContext().getPackageName();
	}

	public static boolean isDebuggable(Context context) {
		// 出现异常时视为可调试
		boolean debuggable = true;
		try {
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
				debuggable = false;
			}
		} catch (Exception e) {
			// ignore any Exceptions
		}
		return debuggable;

	}

}
