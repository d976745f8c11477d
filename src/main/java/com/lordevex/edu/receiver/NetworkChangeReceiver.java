/*
 * Handles connectivity-change broadcasts. It ignores any other action, asks NetUtil whether a
 * network is available, shows a toast when offline, and posts a NetworkConnectedEvent on
 * EventBus's default bus when online.
 */
package com.lordevex.edu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cy.widgetlibrary.utils.NetUtil;
import com.nd.base.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks for a null intent or action before equals, so a bare intent returns quietly
        // instead of throwing.
        if (intent == null || intent.getAction() == null) return;
        if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }
        boolean isConnected = NetUtil.isNetworkAvailable(context);
        Log.d(EventBus.TAG, "网络状态变化，当前连接状态: " + isConnected);
        if (!isConnected) {
            ToastUtils.showToast("暂时没有网络");
        } else {
            // Only the connected case publishes an event. Subscribers on the default bus get no
            // event for the loss of the network.
            EventBus.getDefault().post(new NetworkConnectedEvent(true));
            Log.d(EventBus.TAG,"开始恢复未完成的下载任务");
        }
    }
}
