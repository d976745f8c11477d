package com.nd.base;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {

	/**
	 * Read at class load, so AppContext.init must run before DisplayUtil is first touched.
	 */
	private static final Resources resources = AppContext.getContext().getResources();

	/**
	 * 获取屏幕高度
	 *
	 * @return int
	 */
	public static int getScreenHeight() {
		return resources.getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取屏幕宽度
	 *
	 * @return int
	 */
	public static int getScreenWidth() {
		return resources.getDisplayMetrics().widthPixels;
	}

	/**
	 * (将px值转换为sp值，保证文字大小不变)
	 *
	 * @param pxValue 输入的px值
	 * @return 返回sp值
	 */
	public static int pxToSp(float pxValue) {
		final float scale = resources.getDisplayMetrics().scaledDensity;
		// For non-negative values, +0.5 then truncation rounds to nearest. The sp conversions use
		// scaledDensity, which follows the user's font scale.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * (根据手机的分辨率从 sp 的单位 转成为 px(像素))
	 *
	 * @param spValue 输入的sp值
	 * @return 返回像素px值
	 */
	public static int spToPx(float spValue) {
		final float scale = resources.getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * @param dipValue dip值
	 * @return 转换为像素数值
	 */
	public static int dpIntToPx(int dipValue) {
		// Truncates instead of rounding. At density 2.625, 3 dp gives 7.875, so 7 here, while
		// dpToPx(3) gives 8.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				resources.getDisplayMetrics());
	}

	/**
	 * (根据手机的分辨率从 px(像素) 的单位 转成为 dp)
	 *
	 * @param pxValue 输入的px值
	 * @return 返回dp
	 */
	public static int pxToDp(float pxValue) {
		final float scale = resources.getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * (根据手机的分辨率从 dp 的单位 转成为 px)
	 *
	 * @param dpValue 输入的dp值
	 * @return 返回px值
	 */
	public static int dpToPx(float dpValue) {
		final float scale = resources.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
