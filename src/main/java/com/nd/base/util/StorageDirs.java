/*
 * A lazily created singleton that holds the application context and hands out app-specific
 * external storage directories.
 */
package com.nd.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
	private static volatile StorageDirs instance;
    private Context appContext;

	/**
	 * Double-checked locking on the volatile field creates one shared instance. Contexts passed on
	 * later calls are ignored.
	 */
	public static StorageDirs getInstance(Context context) {
		if(instance == null) {
			synchronized (StorageDirs.class) {
				if(instance == null) {
					instance = new StorageDirs(context);
				}
			}
		}
		return instance;
	}

	public StorageDirs(Context context) {
		appContext = context.getApplicationContext();
	}

    /** 文档目录 */
    public File getDocumentsDir() {
        return appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    public File getExternalDir(String dir) {
		return appContext.getExternalFilesDir(dir);
    }

}
