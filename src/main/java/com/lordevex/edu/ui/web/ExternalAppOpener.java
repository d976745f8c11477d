/*
 * Opens another app for a caller, either by viewing a URL or by launching an installed package.
 * The outcome goes back through ResultCallback as a flag string: "1" when an activity was started
 * and "0" otherwise, always with an empty message. A non-empty URL takes priority over the package
 * name, and if both are empty the caller gets "0" at once. Package queries use the application
 * context from AppContext, while activities are started from the passed Activity.
 */
package com.lordevex.edu.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import com.nd.base.AppContext;

public class ExternalAppOpener {
    public static void openExternal(Activity activity, String packageName, String url, ResultCallback resultCallback) {
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(url)) {
            resultCallback.onResult(String.valueOf(0), "");
            return;
        }
        // When both values are given only the URL is tried, so the package is not used as a second
        // attempt if opening the URL fails.
        if (!TextUtils.isEmpty(url)) {
            openUrlIntent(activity, url, resultCallback);
        }
        else if (!TextUtils.isEmpty(packageName)) {
            launchPackage(activity, packageName, resultCallback);
        }
    }

    public interface ResultCallback {
        void onResult(String flag, String message);
    }

    // open url with intent
    private static void openUrlIntent(Activity activity, String url, ResultCallback resultCallback) {
        // Both branches start the same ACTION_VIEW intent; only the unresolved branch catches a
        // start failure and reports "0" instead of "1".
        Uri uri = Uri.parse(url);
        //如果有app可以处理，则打开并回调成功
        if(canHandleUri(uri)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            resultCallback.onResult(String.valueOf(1), "");
        }
        else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                resultCallback.onResult(String.valueOf(1), "");
            } catch (Exception e) {
                e.printStackTrace();
                resultCallback.onResult(String.valueOf(0), "");
            }
        }
    }

    // launch app with package
    private static void launchPackage(Activity activity, String packageName, ResultCallback resultCallback) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that case is reported as "0".
        Intent launchIntent = AppContext.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
            resultCallback.onResult(String.valueOf(1), "");
        }
        else {
            resultCallback.onResult(String.valueOf(0), "");
        }
    }

    // 判断是否有app能处理该uri
    private static boolean canHandleUri(Uri uri) {
        PackageManager manager = AppContext.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // GET_RESOLVED_FILTER only adds filter details to each match; any non-empty result list is
        // enough to return true.
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        return resolveInfos != null && resolveInfos.size() > 0;
    }
}
