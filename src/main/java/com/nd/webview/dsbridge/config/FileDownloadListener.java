/*
 * Opens each download URL the web view reports with an ACTION_VIEW intent, so another app such as
 * the browser takes it; the user agent, disposition, MIME type and length are ignored.
 */
package com.nd.webview.dsbridge.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download started in the web page to the browser.
 */
public class FileDownloadListener implements DownloadListener {

    private final Context context;

    public FileDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may not be an activity, and starting an activity from a
            // non-activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
