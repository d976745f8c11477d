/*
 * Hands the SMS-code activity class and the caller's listener to ActivityLauncher, which starts
 * the screen from the given activity.
 */
package com.lordevex.edu.launcher;

import android.app.Activity;

import com.lordevex.edu.ui.login.LordevexGetSmsCodeAty;
import com.nd.activitystarter.ActivityLauncher;

/**
 * Opens the SMS login screens; the listener hears back once they close.
 */
public class SmsCodeLauncher {

    public static void start(Activity activity, ActivityLauncher.LauncherResultListener listener) {
        ActivityLauncher.launch(activity, LordevexGetSmsCodeAty.class, listener);
    }
}
