package com.lordevex.edu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        String[] result = new String[2];
        OssUploader.uploadBytes(RuntimeEnvironment.getApplication(), audio, "answer-1.mp3",
                new OssUploader.UploadCallback() {
                    @Override
                    public void onSuccess2(String audioUrl) {
                        result[0] = audioUrl;
                    }

                    @Override
                    public void onFailure2(String error) {
                        result[1] = error;
                    }
                });
        BackendStandIn.await(() -> result[0] != null || result[1] != null);

        assertEquals(server.origin() + "/cdn/audio/answer-1.mp3", result[0]);
        OssToken cached = UserSession.getOssToken();
        assertNotNull(cached);
        try (InputStream in = new URL(result[0]).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) served.write(b);
            assertArrayEquals(audio, served.toByteArray());
        }
    }
}
