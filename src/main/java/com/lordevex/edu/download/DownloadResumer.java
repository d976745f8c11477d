/*
 * A single private instance is registered once. Each NetworkConnectedEvent reads the user's
 * unfinished rows from DownloadRepository and passes the failed ones to DownloadManager.start.
 */
package com.lordevex.edu.download;

import android.content.Context;

import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.receiver.NetworkConnectedEvent;
import com.lordevex.edu.util.UserSession;
import com.nd.base.AppContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * When the network is back (NetworkConnectedEvent), starts again, from their resume files, the
 * signed-in user's downloads that ended failed (status 5); paused ones (status 4) stay paused.
 * The Application registers it, so it works while no download screen is open.
 */
public final class DownloadResumer {
    private static final DownloadResumer INSTANCE = new DownloadResumer();

    private DownloadResumer() {
    }

    public static void register() {
        // The isRegistered check lets register be called more than once; EventBus throws on a
        // second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(INSTANCE)) EventBus.getDefault().register(INSTANCE);
    }

    @Subscribe
    public void onNetworkConnected(NetworkConnectedEvent event) {
        // Nothing is resumed while no user is signed in.
        String userId = UserSession.getUserId();
        if (userId == null) return;
        Context context = AppContext.getContext();
        DownloadRepository repository = new DownloadRepository(context);
        // doneStatus 3 drops finished files, and the loop then keeps only status 5.
        for (FileModel file : DownloadRepository.queryDownloadingFiles(context, userId, null, 3)) {
            if (file.getStatus() == 5) {
                DownloadManager.start(context, file, file.getLocalPath(), null, repository, null);
            }
        }
    }
}
