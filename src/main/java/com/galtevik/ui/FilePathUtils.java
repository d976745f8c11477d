/*
 * Resolves a content Uri to a filesystem path by reading the MediaStore DATA column, choosing a
 * strategy by API level. getFilePath is the only public entry point. Below 3.0, and for
 * non-document Uris on 4.4 and later, it queries the Uri directly through the ContentResolver. On
 * 3.0 to 4.3 it runs the same query through a CursorLoader, and on 4.4 and later a document Uri is
 * mapped to a row of the external images table. Each helper returns null when the cursor is
 * missing or has no rows.
 */
package com.galtevik.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtils {
    public static String getFilePath(Context context, Uri uri){
        String ret = "";

        // The branches are ordered by API level, so the document check is reached only on 4.4 and
        // later, after both older levels are ruled out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // < 3.0
            ret = getFilePathFromResolver(context, uri);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 3.0 - 4.3
            ret = getFilePathFromCursorLoader(context, uri);
        } else if (DocumentsContract.isDocumentUri(context, uri)) { // >= 4.4
            ret = getFilePathFromDocument(context, uri);
        } else {
            ret = getFilePathFromResolver(context, uri);
        }

        return ret;
    }

    private static String getFilePathFromResolver(Context context, Uri uri) {
        String ret = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                ret = cursor.getString(column_index);
            }
            cursor.close();
        }
        return ret;
    }

    private static String getFilePathFromCursorLoader(Context context, Uri uri) {
        String ret = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
        // loadInBackground is called directly here, so the query runs synchronously on the calling
        // thread.
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(proj[0]);
                ret = cursor.getString(column_index);
            }
            cursor.close();
        }
        return ret;
    }
    // >= 4.4
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getFilePathFromDocument(Context context, Uri uri) {
        String ret = null;
        String wholeID = DocumentsContract.getDocumentId(uri);
        // A document id such as "image:42" yields the id "42"; an id without a colon is used
        // whole.
        final String[] ids = wholeID.split(":");
        if (ids == null) return null;
        final String id;
        if (ids.length > 1) {
            id = ids[1];
        } else {
            id = ids[0];
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        // The lookup is always made against external images, matching the _ID column to the
        // extracted id.
        Uri cursorUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = new String[]{id};
        Cursor cursor = context.getContentResolver().query(cursorUri, proj, sel, selectionArgs, null);
        int columnIndex = cursor.getColumnIndex(proj[0]);
        if (cursor.moveToFirst()) {
            ret = cursor.getString(columnIndex);
        }
        cursor.close();
        return ret;
    }
}
