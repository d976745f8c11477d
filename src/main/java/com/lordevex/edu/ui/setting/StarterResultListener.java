package com.lordevex.edu.ui.setting;

import android.content.Intent;

import com.nd.activitystarter.ActivityLauncher;

/**
 * Result callback handed to SmsCodeLauncher on logout. It keeps a reference to the settings
 * activity.
 */
public class StarterResultListener implements ActivityLauncher.LauncherResultListener {

    private final SettingActivity activity;

    public StarterResultListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The login result is ignored.
     */
    @Override
    public void onResult(int result, Intent data) {
        // treat your activity result here
    }
}
