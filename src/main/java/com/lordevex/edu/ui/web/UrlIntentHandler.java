/*
 * Intercepts WebView navigations to tel: and sms: links and hands them to an external app with
 * ACTION_VIEW. It returns true so the WebView does not load them; every other URL, and any null
 * input, returns false and loads normally.
 */
package com.lordevex.edu.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

/**
 * 处理 WebView 内需交给外部应用打开的链接（电话、短信）的拦截
 */
public class UrlIntentHandler {

    @SuppressLint("NewApi")
    public static boolean shouldOverrideRequest(Context context, WebResourceRequest request) {
        if (context == null || request == null) {
            return false;
        }
        boolean result = false;
        if (request.getUrl() != null) {
            // The request variant delegates to the URL check using the request's URL as a string.
            result = shouldOverrideUrl(context, request.getUrl().toString());
        }
        return result;
    }

    public static boolean shouldOverrideUrl(Context context, String url) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The prefix test is case-insensitive, so "TEL:123" is handed off too; the URL is parsed
        // in its original case.
        if (url.toLowerCase().startsWith("tel:") || url.toLowerCase().startsWith("sms:")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }
}
