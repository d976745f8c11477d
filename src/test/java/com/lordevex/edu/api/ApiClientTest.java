/*
 * Tests the API client against a BackendServer that is started before each test and stopped after
 * it, so sessions and SMS codes never carry over between tests. The first test runs the SMS login
 * flow: it requests a code, reads the issued code back from the server, sees a wrong code refused,
 * and then stores the real login in UserSession. The second test signs in directly and checks two
 * things: authorised calls carry the session's token, and an expired session both returns code
 * "-1" and clears UserSession.
 */
package com.lordevex.edu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.BackendStandIn.call;

import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.net.bean.RespUserInfo;
import com.lordevex.edu.util.UserSession;
import com.nd.base.api.client.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import server.BackendStandIn;
import server.BackendStandIn.Answer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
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
    public void smsCodeLogsInAndTheSessionKeepsUserAndToken() {
        String phone = "13800000001";
        Answer<ApiResponse> sent = call(ApiClient.getApi().sendLoginSms(RequestBodies.pairBody("phone", phone)));
        // A null code in the Answer marks a successful reply. Refused calls carry the server's
        // error code and message instead.
        assertNull(sent.code);
        String code = server.lastSmsCode(phone);
        // This always picks a code that differs from the issued one: if the server issued all
        // zeros, all ones are used.
        String wrongCode = "000000".equals(code) ? "111111" : "000000";

        Answer<RespUserInfo> refused = call(ApiClient.getApi().login(
                RequestBodies.builder("phone", phone).add("code", wrongCode).build()));
        assertEquals("1002", refused.code);
        assertEquals("验证码错误或已过期", refused.msg);

        Answer<RespUserInfo> login = call(ApiClient.getApi().login(
                RequestBodies.builder("phone", phone).add("code", code).build()));
        // The outer data is the response envelope and the inner data is the user bean. Saving that
        // bean is what makes isLoggedIn and getToken reflect this login.
        UserSession.saveUser(login.data.data);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(phone, UserSession.getUser().getPhone());
        assertEquals(login.data.data.getToken(), UserSession.getToken());
    }

    @Test
    public void authorisedCallCarriesTheTokenAndAnExpiredOneLogsOut() {
        BackendStandIn.signIn(server, "13800000002");

        Answer<RespMinePageInfo> mine = call(ApiClient.getApi().appInfo());
        assertEquals("13800000002", mine.data.data.user.getPhone());
        // The server returns the user it resolved from the request, so a matching token shows the
        // client attached the saved session token.
        assertEquals(UserSession.getToken(), mine.data.data.user.getToken());
        assertNotNull(mine.data.data.config);

        server.expireSessions();
        Answer<RespMinePageInfo> expired = call(ApiClient.getApi().appInfo());
        assertEquals("-1", expired.code);
        assertFalse(UserSession.isLoggedIn());
    }
}
