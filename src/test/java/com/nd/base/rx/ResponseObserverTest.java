/*
 * Sends requests built by RequestBuilder to a backend server that each test starts fresh and stops
 * afterwards. It checks how failures reach a DataCallback. In one case a signed-in session is
 * expired, and UserSession must already be cleared by the time onFailure runs. In the other the
 * server is stopped, so a connection error has to arrive as a failure with code "-1".
 */
package com.nd.base.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.util.UserSession;
import com.nd.base.callback.DataCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.BackendStandIn;
import server.BackendStandIn.Answer;

@RunWith(RobolectricTestRunner.class)
public class ResponseObserverTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenTimeoutClearsTheSessionBeforeTheFailureArrives() {
        BackendStandIn.signIn(server, "13800000005");
        server.expireSessions();
        // Slot 0 records whether the user was still logged in when onFailure ran. It starts true,
        // so reaching onSuccess instead also fails the test. Slot 1 is the done flag, set by
        // either callback.
        boolean[] loggedInAtFailure = {true, false};
        RequestBuilder.getInstance().buildRequest(ApiClient.getApi().appInfo()).subscribe(new DataCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                loggedInAtFailure[1] = true;
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loggedInAtFailure[0] = UserSession.isLoggedIn();
                loggedInAtFailure[1] = true;
            }
        });
        // The test waits until one of the callbacks has set the done flag before it checks slot 0.
        BackendStandIn.await(() -> loggedInAtFailure[1]);
        assertFalse(loggedInAtFailure[0]);
    }

    @Test
    public void transportErrorReachesOnFailure() {
        String origin = server.origin();
        // The origin is read before stopping the server, so the client can be pointed at an
        // address where nothing listens any more. That gives a transport error rather than an HTTP
        // error answer.
        server.stop();
        UrlConfig.setHost(origin);
        Answer<Object> answer = BackendStandIn.call(ApiClient.getApi().appInfo());
        // done being true means a callback ran. The failure must carry code "-1" and the fixed
        // connection-failure message.
        assertTrue(answer.done);
        assertEquals("-1", answer.code);
        assertEquals("连不上服务器", answer.msg);
    }
}
