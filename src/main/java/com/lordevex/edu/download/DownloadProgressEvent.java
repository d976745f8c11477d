/*
 * Immutable snapshot handed to subscribers. The constructor sets the file, its progress and its
 * status once, and the three final fields are only read back through getters.
 */
package com.lordevex.edu.download;

import com.lordevex.edu.net.bean.FileModel;

/**
 * Posted on the default EventBus while a file downloads: its progress (0-100) and status.
 */
public class DownloadProgressEvent {
    private final FileModel model;
    private final int progress;
    private final int status;

    public DownloadProgressEvent(FileModel model, int progress, int status) {
        this.model = model;
        this.progress = progress;
        this.status = status;
    }

    public FileModel getModel() {
        return model;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }
}
