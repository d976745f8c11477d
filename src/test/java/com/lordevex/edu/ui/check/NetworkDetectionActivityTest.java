/*
 * Runs the network detection screen against a local backend and checks the report it builds. setUp
 * points the static public-IP URL list at the server's /ip path and the ping list at loopback, so
 * every check passes without outside network access. tearDown puts those statics and the UrlConfig
 * host back. The test polls until detection finishes, then checks the report text and that the
 * copy button puts the whole report on the clipboard.
 */
package com.lordevex.edu.ui.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.lordevex.edu.config.UrlConfig;
import com.zalvarel.lordevex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionActivityTest {

    private BackendServer server;
    private String[] publicIpUrls;
    private String[] pingDomains;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        String origin = server.origin();
        // The static arrays outlive a single test, so their values are kept here and restored in
        // tearDown.
        publicIpUrls = NetworkDetectionActivity.publicIpUrls;
        pingDomains = NetworkDetectionActivity.pingDomains;
        NetworkDetectionActivity.publicIpUrls = new String[]{origin + "/ip"};
        NetworkDetectionActivity.pingDomains = new String[]{"127.0.0.1"};
    }

    @After
    public void tearDown() {
        // UrlConfig's host is static too, so it is reset to DEFAULT_HOST for later tests.
        UrlConfig.setHost(UrlConfig.DEFAULT_HOST);
        NetworkDetectionActivity.publicIpUrls = publicIpUrls;
        NetworkDetectionActivity.pingDomains = pingDomains;
        server.stop();
    }

    @Test
    public void buildsTheReport_showsIt_andCopiesItWhenDone() throws Exception {
        NetworkDetectionActivity activity = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        TextView copy = activity.findViewById(R.id.tvCopy);
        // The copy button stays disabled until detection has finished.
        assertFalse(copy.isEnabled());

        // Detection runs off the main thread. Each pass sleeps and then drains the main looper so
        // posted report updates are applied, and the loop gives up after 60 seconds.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.detectionDone && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.detectionDone);
        assertTrue(copy.isEnabled());

        String report = ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
        assertTrue(report.contains("应用版本: 1.0"));
        assertTrue(report.contains("测试接口: user/info\n结果: 连接成功 (HTTP 200)"));
        assertTrue(report.contains("测试接口: course/detail?id=1\n结果: 连接成功 (HTTP 200)"));
        assertTrue(report.contains("公网IP地址: 127.0.0.1"));
        assertTrue(report.contains("Ping测试: 127.0.0.1\n结果: 连通成功"));
        // The completion line is the report's last text, so nothing is appended after detection
        // ends.
        assertTrue(report.endsWith("网络检测完成！\n"));

        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the displayed report.
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
