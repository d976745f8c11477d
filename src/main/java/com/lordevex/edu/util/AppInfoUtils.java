/*
 * Fills a FeedbackRequest.ExtendInfo from Build, app settings, display metrics and the network,
 * memory, battery and power services, sending every value as a string. It needs a Context for
 * resources and system services.
 */
package com.lordevex.edu.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.cy.widgetlibrary.utils.NetUtil;
import com.lordevex.edu.net.request.FeedbackRequest;
import com.nd.base.util.app.AppUtils;
import com.zalvarel.lordevex.AppBuildConfig;

/**
 * The device and app snapshot sent with video feedback.
 */
public class AppInfoUtils {

    /** positionMs: where the video stood, sent as stopTime in seconds. */
    public static FeedbackRequest.ExtendInfo getExtendInfo(Context context, long positionMs) {
        FeedbackRequest.ExtendInfo info = new FeedbackRequest.ExtendInfo();
        // Manufacturer and model joined by one space.
        info.setModel(Build.MANUFACTURER + " " + Build.MODEL);
        info.setOsType("android");
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setAppVersion(AppUtils.getVersionName());
        info.setAppChannel(AppBuildConfig.FLAVOR);
        // Integer division drops the remainder, e.g. 90500 ms gives "90".
        info.setStopTime(String.valueOf(positionMs / 1000));
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.setScreenWidth(String.valueOf(metrics.widthPixels));
        info.setScreenHeight(String.valueOf(metrics.heightPixels));
        info.setConnectionType(NetUtil.getNetworkTypeName(context));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        // Skipping zero avoids a division by zero; memory usage is then left unset.
        if (memory.totalMem > 0) {
            // Multiplies before dividing in long arithmetic to keep a whole percentage, e.g.
            // 8,000,000,000 total and 2,000,000,000 available gives "75%".
            info.setMemoryUsage((memory.totalMem - memory.availMem) * 100 / memory.totalMem + "%");
        }
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is the remaining charge as a percentage of full.
        info.setBatteryLevel(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%");
        info.setBatteryCharging(String.valueOf(battery.isCharging()));
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        info.setLowPowerModeEnabled(String.valueOf(power.isPowerSaveMode()));
        return info;
    }
}
