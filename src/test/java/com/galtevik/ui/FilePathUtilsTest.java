package com.galtevik.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilePathUtilsTest {

    /** A media store holding one image. */
    public static class OneImageProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the Uri, projection and selection; every query gets the same one-row cursor
            // holding only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPlainMediaUriResolvesToItsFile() {
        // Registering under MediaStore.AUTHORITY makes the application's resolver send media Uris
        // to this provider.
        Robolectric.setupContentProvider(OneImageProvider.class, MediaStore.AUTHORITY);

        assertEquals("/sdcard/DCIM/a.jpg", FilePathUtils.getFilePath(RuntimeEnvironment.getApplication(),
                Uri.parse("content://media/external/images/media/7")));
    }
}
