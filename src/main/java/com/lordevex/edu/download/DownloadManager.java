/*
 * start registers the record's id, chooses the resume file and the URL, and runs the transfer on
 * the given executor or a two-thread pool. run requests only the missing bytes, appends them to
 * the resume file and renames it to localPath. pause flips a flag shared with the worker. The
 * worker drops the id when it ends, so starting the same record again resumes it.
 */
package com.lordevex.edu.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lordevex.edu.net.bean.FileModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a record's remoteURL (or url) into its localPath through a resume file, so a paused or
 * failed download continues where it stopped. Progress and the end state go into the record's
 * model, out as DownloadProgressEvent and into the download store.
 */
public final class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Daemon threads: at most two downloads run at once here, the rest wait in the queue, and the
     * threads do not keep the process alive.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /** resourcesId -> paused flag of the running download. */
    private static final Map<Integer, boolean[]> RUNNING = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    /**
     * @param resumeDataPath where the partial data goes; null uses the record's or localPath + ".tmp"
     * @param executor       runs the download; null uses the manager's own threads
     */
    public static void start(Context context, FileModel file, String localPath, String resumeDataPath,
                             DownloadRepository repository, Executor executor) {
        final int id = file.getResourcesId();
        // A second start for an id that is still running is ignored.
        if (RUNNING.containsKey(id)) return;
        // The one-element array is the mutable flag shared by pause and the worker lambda.
        final boolean[] paused = {false};
        RUNNING.put(id, paused);
        String resume = resumeDataPath != null ? resumeDataPath
                : !TextUtils.isEmpty(file.getResumeDataPath()) ? file.getResumeDataPath() : localPath + ".tmp";
        String url = !TextUtils.isEmpty(file.getRemoteURL()) ? file.getRemoteURL() : file.getUrl();
        (executor != null ? executor : POOL).execute(() -> {
            try {
                run(file, url, localPath, resume, repository, paused);
            } finally {
                // Removed however run ends, including a pause return, so a later start can resume.
                RUNNING.remove(id);
            }
        });
    }

    /** Stops the file's running download; its resume file is kept. */
    public static void pause(FileModel file) {
        boolean[] paused = RUNNING.get(file.getResourcesId());
        if (paused != null) paused[0] = true;
    }

    private static void run(FileModel file, String url, String localPath, String resumePath,
                            DownloadRepository repository, boolean[] paused) {
        File partial = new File(resumePath);
        int progress = 0;
        try {
            File parent = partial.getParentFile();
            if (parent != null) parent.mkdirs();
            // The resume point: a 4000-byte partial file sends Range bytes=4000-.
            long done = partial.exists() ? partial.length() : 0;
            Request.Builder request = new Request.Builder().url(url);
            if (done > 0) request.header("Range", "bytes=" + done + "-");
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // A 200 reply carries the full body, so counting restarts at 0 and the file is
                // opened without append, overwriting the old partial data.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) done = 0; // the server sent the whole file
                ResponseBody body = response.body();
                // An unknown length keeps total at -1, so percent stays 0. With 4000 bytes on disk
                // and 6000 in the body, total is 10000 and the first report is 40.
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                progress = percent(done, total);
                report(file, repository, 2, progress, resumePath);
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(partial, done > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write, so a pause stops within one buffer and
                        // returns without renaming or reporting. The resume file keeps what was
                        // written.
                        if (paused[0]) return;
                        out.write(buffer, 0, n);
                        done += n;
                        int now = percent(done, total);
                        // Reported only when the whole percent changes.
                        if (now != progress && !paused[0]) {
                            progress = now;
                            report(file, repository, 2, progress, resumePath);
                        }
                    }
                }
            }
            File target = new File(localPath);
            // Any existing target is removed first. A failed rename becomes a failure report.
            if (target.exists()) target.delete();
            if (!partial.renameTo(target)) throw new IOException("cannot move to " + localPath);
            report(file, repository, 3, 100, resumePath);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "download failed: " + url, e);
            // Failures after a pause are not reported. Otherwise status 5 goes out with the last
            // reported progress.
            if (!paused[0]) report(file, repository, 5, progress, resumePath);
        }
    }

    private static int percent(long done, long total) {
        // The product is computed in long: 2500 of 10000 gives 25.
        return total > 0 ? (int) (done * 100 / total) : 0;
    }

    private static void report(FileModel file, DownloadRepository repository, int status, int progress, String resumePath) {
        file.setStatus(status);
        file.setDownloadProgress(String.valueOf(progress));
        repository.saveProgress(file.getResourcesId(), status, String.valueOf(progress), resumePath);
        // Posted on the worker thread, so EventBus POSTING subscribers run there too. The store is
        // updated before the event goes out.
        EventBus.getDefault().post(new DownloadProgressEvent(file, progress, status));
    }
}
