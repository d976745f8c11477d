/*
 * On process start, initialises the shared context holders first and then installs the API
 * session, so later code and requests find them ready. The session reads the token and user id
 * from UserSession on every call. The connectivity receiver is registered for the whole life of
 * the process, and DownloadResumer is registered after it.
 */
package com.lordevex.edu;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.lordevex.edu.download.DownloadResumer;
import com.lordevex.edu.main.MainActivity;
import com.nd.base.AppContext;
import com.lordevex.edu.receiver.NetworkChangeReceiver;
import com.lordevex.edu.util.UserSession;
import com.nd.base.api.ApiSettings;
import com.nd.base.api.client.Session;
import com.zalvarel.lordevex.AppBuildConfig;

import activity.lifecycle.ActivityStackManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets up what every screen expects before it starts: the static context holders, the activity
 * stack, the API session, the connectivity receiver and the download resumer it wakes, and, once
 * the terms are agreed, speech.
 */
public class LordevexApplication extends Application {
    private static final String XF_APPID = "YOUR_XF_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ActivityStackManager.getInstance().register(this);
        com.cy.widgetlibrary.AppContextHolder.setContext(this);
        ApiSettings.setSession(new Session() {
            @Override
            public String getToken() {
                return UserSession.getToken();
            }

            @Override
            public void clearSession() {
                // Clears the stored user first, then posts TokenTimeoutEvent on EventBus so a
                // subscriber can react to the expired login.
                UserSession.clearUser();
                EventBus.getDefault().post(new MainActivity.TokenTimeoutEvent());
            }

            @Override
            public String getUserId() {
                return UserSession.getUserId();
            }
        });
        ApiSettings.setDebugMode(AppBuildConfig.DEBUG);
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        DownloadResumer.register();
        // Without agreement, speech stays off. initSpeech is public static, so it can be called
        // later once the terms are accepted.
        if (UserSession.isAgreeTerm()) {
            initSpeech(this);
        }
    }

    /** Starts the speech engine; only after the user agreed to the terms. */
    public static void initSpeech(Context context) {
        // Passes the app id as a single key=value parameter string.
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + XF_APPID);
    }
}
