/*
 * Checks runtime permissions against the application context and asks for the audio permission
 * from an activity or a fragment through PermissionRequester. Both request overloads pair an
 * RxPermissions bound to the caller with an RxErrorHandler whose listener discards every error.
 * The check methods are independent of which screen is showing, because they always use
 * AppContext.
 */
package com.lordevex.edu.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nd.base.AppContext;
import com.nd.base.util.permission.PermissionRequester;
import com.tbruyelle.rxpermissions2.RxPermissions;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public class PermissionUtils {
    public static boolean hasRecordAudioPermission() {
        return hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasPermission(String permission) {
        // A permission counts as held only when the result equals PERMISSION_GRANTED; any other
        // result gives false.
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(PermissionRequester.PermissionCallback callback, FragmentActivity activity) {
        PermissionRequester.requestAudioPermission(callback, new RxPermissions(activity),
                RxErrorHandler.builder()
                .with(activity)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable e) {
                        // errors are ignored
                    }
                })
                .build());
    }

    public static void requestPermission(PermissionRequester.PermissionCallback callback, Fragment fragment) {
        // fragment.getContext() is null for a detached fragment, so call this only while the
        // fragment is attached to its activity.
        PermissionRequester.requestAudioPermission(callback, new RxPermissions(fragment),
                RxErrorHandler.builder()
                .with(fragment.getContext())
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable e) {
                        // errors are ignored
                    }
                })
                .build());
    }

    public static boolean hasPermissions(String... permissions) {
        // Stops at the first permission not granted; with no arguments the loop is skipped and the
        // result is true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page in the system settings, where permissions can be granted. */
    public static void openAppSettings(Activity activity) {
        // The "package" URI built from this app's package name selects its own details page, not a
        // general settings screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
