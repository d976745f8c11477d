/*
 * Tests OssUploader.uploadBytes against the backend server started with a signed-in user. upload()
 * waits until the success or the failure callback has written its slot of a two-element array, and
 * then returns the array. The tests check the returned CDN url and the bytes served there. They
 * also check the OSS token that UserSession keeps, including that a cached token whose expiration
 * has passed is replaced before uploading.
 */
package com.lordevex.edu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.lordevex.edu.net.bean.OssToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        BackendStandIn.signIn(server, "13800000004");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadedBytesAreServedAtTheReturnedUrl() throws Exception {
        byte[] audio = "recorded answer".getBytes(StandardCharsets.UTF_8);
        String[] result = upload(audio, "answer-1.mp3");

        assertEquals(server.origin() + "/cdn/audio/answer-1.mp3", result[0]);
        // A successful upload leaves a token cached in UserSession.
        OssToken cached = UserSession.getOssToken();
        assertNotNull(cached);
        try (InputStream in = new URL(result[0]).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            // Reads the served file byte by byte and compares it whole with what was uploaded.
            for (int b; (b = in.read()) >= 0; ) served.write(b);
            assertArrayEquals(audio, served.toByteArray());
        }
    }

    @Test
    public void anExpiredCachedTokenIsReplacedBeforeUploading() {
        // The stored token's expiration has already passed. The upload must still succeed, and
        // afterwards the cached token must have a different accessKeyId.
        UserSession.saveOssToken(new Gson().fromJson("{accessKeyId:'STS.old', accessKeySecret:'s',"
                + " securityToken:'t', expiration:'2020-01-01T00:00:00Z'}", OssToken.class));

        String[] result = upload(new byte[]{1, 2, 3}, "answer-2.mp3");

        assertEquals(server.origin() + "/cdn/audio/answer-2.mp3", result[0]);
        assertNotEquals("STS.old", UserSession.getOssToken().getAccessKeyId());
    }

    private static String[] upload(byte[] bytes, String name) {
        // Slot 0 holds the url on success and slot 1 the error on failure. The wait ends when
        // either slot is set, so a failed upload returns with result[0] still null, and the url
        // assertion then fails.
        String[] result = new String[2];
        OssUploader.uploadBytes(RuntimeEnvironment.getApplication(), bytes, name,
                new OssUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String audioUrl) {
                        result[0] = audioUrl;
                    }

                    @Override
                    public void onFailure(String error) {
                        result[1] = error;
                    }
                });
        BackendStandIn.await(() -> result[0] != null || result[1] != null);
        return result;
    }
}
