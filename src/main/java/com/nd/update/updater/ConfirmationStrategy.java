package com.nd.update.updater;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcelable;

/**
 * 弹出升级确认对话框的策略
 */
public interface ConfirmationStrategy extends Parcelable {
	/**
	 * 弹出确认是否升级的提示框
	 */
	public boolean confirm(Context context, PendingIntent nextStep);
}
