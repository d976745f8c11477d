/*
 * Specializes SimpleHttpDownloadStrategy by choosing where the downloaded package goes.
 * getDownloadFile returns UpdateResources.getApkFile(), and openOutput opens the given file
 * through UpdateResources.openApkOutput. The CREATOR reads nothing from the parcel and returns a
 * fresh instance, so no per-instance state is restored.
 */
package com.nd.update.updater;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.update.UpdateResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * 使用自动更新组件内部文件位置的HTTP下载策略
 */
public class InternalHttpDownloadStrategy extends SimpleHttpDownloadStrategy {

	@Override
	protected File getDownloadFile(Context context) {
		return UpdateResources.getApkFile();
	}

	@Override
	protected OutputStream openOutput(Context context, File file) throws FileNotFoundException {
		return UpdateResources.openApkOutput(file);
	}

	public static final Parcelable.Creator<InternalHttpDownloadStrategy> CREATOR = new Parcelable.Creator<InternalHttpDownloadStrategy>() {

		@Override
		public InternalHttpDownloadStrategy createFromParcel(Parcel source) {
			return new InternalHttpDownloadStrategy();
		}

		@Override
		public InternalHttpDownloadStrategy[] newArray(int size) {
			return new InternalHttpDownloadStrategy[size];
		}

	};

}
