/*
 * Supplies an update library with a version check that always reports a version one above the
 * installed one, a fixed release note, a non-forced user-triggered update, and the download URL
 * given at construction. The context is used only to read the installed version code, and
 * parcelling carries just the URL.
 */
package com.lordevex.edu.main;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.nd.update.UpdateInitiator;
import com.nd.update.updater.VersionCheckStrategy;

public class CustomVersionCheckStrategy implements VersionCheckStrategy {

    public String downloadUrl;
    public Context context;

    // 构造函数
    public CustomVersionCheckStrategy(String downloadUrl, Context context) {
        this.downloadUrl = downloadUrl;
        this.context = context;
    }

    // 返回要提示更新的版本号
    @Override
    public int getVersionCode() {
        // Reads the installed versionCode through PackageManager; for example, installed 42 yields
        // 43, so on success the reported version is always newer than the installed one.
        try {
            // 通过 PackageManager 获取 App 当前版本号
            int currentVersionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;

            // 返回比当前版本大的版本号
            int updateVersionCode = currentVersionCode + 1;

            Log.d("CustomVersionCheckStrategy", "当前版本: " + currentVersionCode + ", 返回更新版本: " + updateVersionCode);
            return updateVersionCode;
        } catch (Exception e) {
            Log.e("CustomVersionCheckStrategy", "获取版本信息失败", e);
            // Any exception lands here, including one from a null context, and 999999 is reported
            // instead.
            return 999999; // 获取失败时，返回一个超大版本号
        }
    }

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    // 获取发布信息
    @Override
    public String getReleaseNote() {
        return "新版本已发布，包含性能优化和功能改进。";
    }

    // 获取触发更新方式
    @Override
    public int getUpdateType() {
        // Passes the enum's position rather than the enum, so reordering the UpdateType constants
        // changes this value.
        return UpdateInitiator.UpdateType.USER_TRIGGER.ordinal(); // 用户触发
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    // Parcelable 实现
    public CustomVersionCheckStrategy(Parcel in) {
        // Only downloadUrl is restored here and context stays null, so getVersionCode() on an unparcelled
        // instance fails inside its try block and returns 999999.
        downloadUrl = in.readString();
    }

    public static final Parcelable.Creator<CustomVersionCheckStrategy> CREATOR = new Parcelable.Creator<CustomVersionCheckStrategy>() {
        @Override
        public CustomVersionCheckStrategy createFromParcel(Parcel in) {
            return new CustomVersionCheckStrategy(in);
        }

        @Override
        public CustomVersionCheckStrategy[] newArray(int size) {
            return new CustomVersionCheckStrategy[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly one string; the
        // context is never written.
        dest.writeString(downloadUrl);
    }
}
