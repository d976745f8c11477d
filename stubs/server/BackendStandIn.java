package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;
import com.lordevex.edu.net.bean.RespUserInfo;
import com.lordevex.edu.util.OssUploader;
import com.lordevex.edu.util.UserSession;
import com.nd.base.api.client.ApiResponse;
import com.nd.base.callback.DataCallback;
import com.nd.update.UpdateServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/**
 * For tests: starts the backend stand-in on a free loopback port and points the app's settings at
 * it: UrlConfig's host (API and web pages), OssUploader's endpoint and CDN, and the update server.
 * Files to download are at server.origin() + "/files/" + name (names in courses.json).
 *
 * <pre>
 *   server = BackendStandIn.start();              // in @Before (or the test)
 *   ... make calls / drive screens ...
 *   BackendStandIn.await(() -> answered);         // runs main-looper work until answered
 *   server.stop();                                // in @After
 * </pre>
 * server.lastSmsCode(phone) reads the login code the SMS would carry; server.expireSessions()
 * lets every token run out. signIn logs a user in as the login screen does; call runs one API
 * call through the app's client and returns what reached the callback.
 */
public class BackendStandIn {

    /**
     * Also forgets the user and OSS token UserSession kept from an earlier server: its
     * preferences are static, so they outlive a test's application.
     */
    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start(0, new File(BackendServer.DATA_FILE));
        UserSession.clearUser();
        UserSession.saveOssToken(null);
        pointAt(server.origin());
        return server;
    }

    /** Points the app's hosts at a running stand-in, e.g. "http://127.0.0.1:8090". */
    public static void pointAt(String origin) {
        UrlConfig.setHost(origin);
        OssUploader.OSS_ENDPOINT = origin;
        OssUploader.CDN_AUDIO_URL = origin + "/cdn/audio/";
        UpdateServerConfig.versionConfigUrl = UpdateServerConfig.versionConfigUrl
                .replace(UpdateServerConfig.baseUrl, origin);
        UpdateServerConfig.baseUrl = origin;
    }

    /** Runs what is posted to the main looper until done holds; fails after 60 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 60 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends a login code to the phone and logs in with it; the user is stored in UserSession. */
    public static LordeVexUserInfoBean signIn(BackendServer server, String phone) {
        call(ApiClient.getApi().sendLoginSms(RequestBodies.pairBody("phone", phone)));
        Answer<RespUserInfo> login = call(ApiClient.getApi().login(RequestBodies.builder("phone", phone)
                .add("code", server.lastSmsCode(phone)).build()));
        UserSession.saveUser(login.data.data);
        return login.data.data;
    }

    /** Subscribes a call through ApiClient and waits for its callback. */
    public static <T> Answer<T> call(Observable<? extends ApiResponse> observable) {
        Answer<T> answer = new Answer<>();
        ApiClient.subscribe(observable, answer);
        await(() -> answer.done);
        return answer;
    }

    /** What reached a DataCallback: data on success, code and msg on failure. */
    public static class Answer<T> implements DataCallback<T> {
        public T data;
        public String code;
        public String msg;
        public boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String code, String msg) {
            this.code = code;
            this.msg = msg;
            done = true;
        }
    }
}
