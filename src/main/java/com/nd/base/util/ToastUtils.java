/*
 * Shows short messages to the user from the application context that AppContext provides, either
 * as a plain Toast or as a centred Toast built from custom_toast_layout. The custom variants
 * inflate that layout, put the message into its view with id message, and differ only in duration.
 * The resource-id variants look up the string first and then reuse the same paths.
 */
package com.nd.base.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.base.AppContext;
import com.nd.base.R;

public class ToastUtils {
	
	public static void showCustomToast(String message){
		Context context = AppContext.getContext();
		Toast toast = new Toast(context);
		LayoutInflater li = LayoutInflater.from(context);
		// The layout is inflated without a parent because the Toast hosts the view itself; the
		// layout must contain a TextView with id message.
		View toastView = li.inflate(R.layout.custom_toast_layout, null);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView toastText = toastView.findViewById(R.id.message);
		
		toastText.setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void show(String message) {
		showToast(message);
	}

	public static void showToast(String message) {
		// The same context is used for every call, so messages never depend on the calling screen.
		Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongCustomToast(String message) {
		Context context = AppContext.getContext();
		Toast toast = new Toast(context);
		LayoutInflater li = LayoutInflater.from(context);
		View toastView = li.inflate(R.layout.custom_toast_layout, null);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView toastText = toastView.findViewById(R.id.message);
		
		toastText.setText(message);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastById(int resId) {
		String text = AppContext.getContext().getString(resId);
		Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showCustomToastById(int resId) {
		showCustomToast(AppContext.getContext().getString(resId));
	}
	
}
