/*
 * Supplies the update component's Context by delegating to AppContext.getContext().
 */
package com.nd.update.prefs;

import android.content.Context;

import com.nd.base.AppContext;

/**
 * 提供自动更新组件使用的应用Context
 */
public class AppContextHolder {

	public static synchronized Context getContext() {
		return AppContext.getContext();
	}
}
