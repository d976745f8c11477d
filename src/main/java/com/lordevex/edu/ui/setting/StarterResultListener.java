package com.lordevex.edu.ui.setting;

import android.content.Intent;

import com.nd.activitystarter.ActivityStarter;

/**
 * Result callback handed to LoginNavigator on logout. It keeps a reference to the settings
 * activity.
 */
public class StarterResultListener implements ActivityStarter.ResultCallback {

    private final SettingActivity activity;

    public StarterResultListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The login result is ignored.
     */
    @Override
    public void onActivityResult(int result, Intent data) {
        // treat your activity result here
    }
}
