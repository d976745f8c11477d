/*
 * Copies streams into files, empties directories, names picked content and builds unique cache
 * paths. copyFile and copyUriToFile both open a source stream and pass it to copy, which writes
 * through an 8 KB buffer and always closes the destination. copyFile reports failure by returning
 * false, while copyUriToFile throws, so callers handle the two differently. A copy that fails part
 * way can leave dst partly written.
 */
package com.cy.widgetlibrary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * File helpers for picked content and cache copies.
 */
public class FileUtils {

    /** Deletes everything inside the directory and keeps the directory itself. */
    public static void clearDir(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        // listFiles is null when the path is missing or is not a directory, so such a path does
        // nothing.
        if (children == null) {
            return;
        }
        // Each subdirectory is emptied depth-first before its own delete, because File.delete
        // fails on a non-empty directory. A child that cannot be deleted is skipped without
        // notice.
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child.getPath());
            }
            child.delete();
        }
    }

    /** Copies src to dst; returns false if that fails. */
    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The content's display name, else the last segment of the uri's path. */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor, an empty result or a null name all fall through to the uri's last
            // path segment, and so does any exception from the query.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    /** A new file path in the cache directory with the given extension; unique per call. */
    public static String getCachePath(Context context, String extension) {
        // Only the path is built; nothing is created on disk. The extension "jpg" gives a name of
        // the form millis_uuid.jpg.
        return new File(context.getCacheDir(), System.currentTimeMillis() + "_" + UUID.randomUUID() + "." + extension).getPath();
    }

    public static void copyUriToFile(Context context, Uri uri, String dst) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null. This turns that case into an IOException, like any
        // other failure.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            copy(in, dst);
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, String dst) throws IOException {
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
