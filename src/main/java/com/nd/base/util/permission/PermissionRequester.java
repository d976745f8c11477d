/*
 * Requests Android runtime permissions through RxPermissions and reports the outcome to a
 * PermissionCallback. Already-granted permissions are filtered out first; if none remain, success
 * is reported at once and synchronously. Otherwise the results of the system prompt are collected
 * into a list, split into denials that may be asked for again and denials marked never-ask-again,
 * and sent to the matching callback methods. Subscription errors go to the supplied
 * RxErrorHandler. The named request helpers each pass one fixed permission to the shared method.
 */
package com.nd.base.util.permission;

import android.Manifest;
import android.os.Build;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 权限申请工具类
 */
public class PermissionRequester {

	public static final String TAG = "Permission";

	/**
	 * Throwing here also blocks reflective instantiation; the class only has static members.
	 */
	private PermissionRequester() {
		throw new IllegalStateException("you can't instantiate me!");
	}

	/**
	 * The permissions picking images from the album needs on this Android version.
	 */
	public static String[] getPermissions() {
		// API 33 (TIRAMISU) and later use READ_MEDIA_IMAGES; earlier versions use
		// WRITE_EXTERNAL_STORAGE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
				: new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Why the album permissions are asked for; shown after the app's name.
	 */
	public static String getPermissionTip() {
		return "需要访问您的相册，用于选择并上传图片";
	}

	public static void requestPermissions(final PermissionCallback callback, RxPermissions rxPermissions,
										  RxErrorHandler observer, String... permissions) {
		// Null or empty input returns without calling the callback at all.
		if (permissions == null || permissions.length == 0) {
			return;
		}
		List<String> notGranted = new ArrayList<>();
		for (String permission : permissions) {
			if (!rxPermissions.isGranted(permission)) {
				notGranted.add(permission);
			}
		}
		// The callback may run before this method returns, with no dialog shown.
		if (notGranted.isEmpty()) {
			callback.onRequestPermissionSuccess();
		} else {
			// Only the missing permissions are requested; each result is emitted separately and
			// grouped into a list before onNext.
			rxPermissions.requestEach(notGranted.toArray(new String[0]))
					.buffer(permissions.length)
					.subscribe(new ErrorHandleSubscriber<List<Permission>>(observer) {

						@Override
						public void onNext(@NonNull List<Permission> permissions) {
							List<String> deniedPermission = new ArrayList<>();
							List<String> deniedPermissionNeverAsk = new ArrayList<>();
							for (Permission permission : permissions) {
								if (!permission.granted) {
									// The rationale flag is false after the user chose not to be
									// asked again, which separates the two denial lists.
									if (permission.shouldShowRequestPermissionRationale) {
										deniedPermission.add(permission.name);
									} else {
										deniedPermissionNeverAsk.add(permission.name);
									}
								}
							}
							// Both failure callbacks can fire for the same request when the
							// denials are mixed; success fires only when neither list has entries.
							if (deniedPermission.size() > 0) {
								callback.onRequestPermissionFailure(deniedPermission);
							}
							if (deniedPermissionNeverAsk.size() > 0) {
								callback.onRequestPermissionFailureWithAskNeverAgain(deniedPermissionNeverAsk);
							}
							if (deniedPermission.size() == 0 && deniedPermissionNeverAsk.size() == 0) {
								callback.onRequestPermissionSuccess();
							}
						}
					});
		}
	}

	/**
	 * 请求存储权限
	 *
	 * @param callback
	 * @param rxPermissions
	 * @param observer
	 */
	public static void requestStoragePermission(final PermissionCallback callback, RxPermissions rxPermissions,
												RxErrorHandler observer) {
		// Always asks for WRITE_EXTERNAL_STORAGE, whatever the Android version, unlike
		// getPermissions.
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 相机拍照
	 *
	 * @param callback
	 * @param rxPermissions
	 * @param observer
	 */
	public static void requestCameraPermission(final PermissionCallback callback, RxPermissions rxPermissions,
											   RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.CAMERA);

	}

	/**
	 * Requests the same CAMERA permission as requestCameraPermission.
	 */
	public static void requestCameraAccess(final PermissionCallback callback, RxPermissions rxPermissions,
										   RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.CAMERA);
	}

	public static void requestAudioPermission(final PermissionCallback callback, RxPermissions rxPermissions,
											  RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.RECORD_AUDIO);
	}

	public static void requestPhoneStatePermission(final PermissionCallback callback, RxPermissions rxPermissions,
												   RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 请求短信权限
	 * @param callback
	 * @param rxPermissions
	 * @param observer
	 */
	public static void requestSmsPermission(final PermissionCallback callback, RxPermissions rxPermissions,
											   RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.SEND_SMS);

	}

	/**
	 * 请求电话权限
	 * @param callback
	 * @param rxPermissions
	 * @param observer
	 */
	public static void requestCallPermission(final PermissionCallback callback, RxPermissions rxPermissions,
											   RxErrorHandler observer) {
		requestPermissions(callback, rxPermissions, observer, Manifest.permission.CALL_PHONE);

	}

	/**
	 * For one request, either success or one or both failure methods are called, with the names of
	 * the denied permissions.
	 */
	public interface PermissionCallback {

		void onRequestPermissionSuccess();

		void onRequestPermissionFailure(List<String> permissions);

		void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);

	}
}
