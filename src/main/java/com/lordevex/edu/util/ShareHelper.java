/*
 * Picks a preview screen from a file's lowercase extension and starts it, and sends a file to
 * other apps through a chooser. openFile takes the extension from the local path first and falls
 * back to the display name. share turns the path into a FileProvider content URI and guesses the
 * MIME type from the same extension helper. Both rely on extension, which returns an empty string
 * when there is no usable extension.
 */
package com.lordevex.edu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.ui.mine.ErrorPreviewActivity;
import com.lordevex.edu.ui.mine.ImagePreviewActivity;
import com.lordevex.edu.ui.mine.PdfPreviewActivity;
import com.lordevex.edu.ui.mine.SongDetailActivity;
import com.lordevex.edu.ui.mine.TextPreviewActivity;
import com.lordevex.edu.ui.mine.VideoPreviewActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Opens a downloaded file in the preview screen for its type, and shares a file through the
 * system share sheet (via the app's FileProvider).
 */
public final class ShareHelper {
    /**
     * Extensions are compared after lowercasing, so entries must stay lowercase. The three lists
     * share no entries with each other or with "pdf" and "txt", so the branch order in openFile
     * does not change the outcome.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mov", "3gp", "mkv", "avi", "flv", "wmv", "webm", "ts");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac");

    /** Hook handed to openFile by the caller; the default does nothing more. */
    public static class OpenCallback {
    }

    private ShareHelper() {
    }

    /**
     * Example: a local path ending in "a1b2" with name "Notes.TXT" gives "" from the path, then
     * "txt" from the name, and opens TextPreviewActivity. Anything unmatched, including an empty
     * extension, goes to ErrorPreviewActivity.
     */
    public static void openFile(Activity activity, FileModel file, OpenCallback callback) {
        String path = file.getLocalPath();
        String name = file.getName();
        String ext = extension(path);
        if (ext.isEmpty()) ext = extension(name);
        if (VIDEO.contains(ext)) {
            VideoPreviewActivity.start(activity, path, name);
        } else if (ext.equals("pdf")) {
            PdfPreviewActivity.start(activity, path, name);
        } else if (IMAGE.contains(ext)) {
            ImagePreviewActivity.startWithList(activity, Collections.singletonList(path), name);
        } else if (ext.equals("txt")) {
            TextPreviewActivity.start(activity, path, name);
        } else if (AUDIO.contains(ext)) {
            SongDetailActivity.startSingle(activity, path, name, file.getImgIndex());
        } else {
            ErrorPreviewActivity.startFromActivity(activity, path, name);
        }
    }

    public static void share(Context context, String path, String title) {
        // A null or empty path returns without showing anything.
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // The authority must match a FileProvider declared for this package, and FileProvider
        // throws IllegalArgumentException when the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        // An unknown extension leaves mime null, and the wildcard type then lets any receiver be
        // offered.
        send.setType(mime != null ? mime : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String extension(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory, so "dir.v2/readme" gives "" rather
        // than "v2/readme", while "Clip.MP4" gives "mp4". Locale.ROOT keeps lowercasing
        // independent of the device language.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
