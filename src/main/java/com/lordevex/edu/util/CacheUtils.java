/*
 * Sums file lengths recursively over the internal and external cache directories and formats the
 * total; clearing hands each existing directory to FileUtils.clearDir.
 */
package com.lordevex.edu.util;

import android.content.Context;

import com.cy.widgetlibrary.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtils {

    /** The cache size for display, e.g. "0B", "12.5KB", "3.2MB". */
    public static String getTotalCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at GB, e.g. 1536 bytes gives "1.5KB" and 5,000,000 bytes gives 4882.8 then
        // "4.8MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static void clearAllCache(Context context) {
        FileUtils.clearDir(context.getCacheDir().getPath());
        File external = context.getExternalCacheDir();
        if (external != null) {
            FileUtils.clearDir(external.getPath());
        }
    }

    private static long sizeOf(File file) {
        // getExternalCacheDir can be null when external storage is unavailable; that counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error or an unreadable directory, which then adds 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
