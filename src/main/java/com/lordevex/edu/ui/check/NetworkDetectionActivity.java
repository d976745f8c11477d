/*
 * Runs a step-by-step network diagnostic and shows it as growing text on one screen. onCreate
 * binds the views and creates the main-thread Handler and the shared StringBuffer in initViews,
 * then startDetection runs runAllChecks on a new Thread. That thread collects device, network,
 * carrier and IP details, then timed HTTP requests to API paths, then reachability probes to the
 * configured hosts. After each line it posts a redraw through the Handler. When all steps finish
 * it posts onDetectionFinished, which sets detectionDone and enables the copy button; copying then
 * puts the whole buffer on the clipboard.
 */
package com.lordevex.edu.ui.check;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.cy.widgetlibrary.utils.NetUtil;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.lordevex.edu.config.UrlConfig;
import com.nd.base.util.app.AppUtils;
import com.zalvarel.lordevex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络检测界面
 */
public class NetworkDetectionActivity extends CommonFragmentAty {
    public static String TAG = NetworkDetectionActivity.class.getSimpleName();
    public ImageView backButton;
    public TextView titleView;
    public TextView infoView;
    public TextView copyButton;
    /**
     * Bound to the main looper, so every view update posted from the worker thread runs on the UI
     * thread.
     */
    public Handler mainHandler;
    /**
     * Shared between threads: the worker appends to it, while the main thread reads it in
     * refreshResultView, showProgressResult and copyResult. StringBuffer's synchronized methods
     * keep single appends and reads whole.
     */
    public StringBuffer resultBuilder;
    public ExecutorService executor;
    /**
     * Written and read only on the main thread, in onDetectionFinished and handleCopyClick. It
     * stays false if the run is interrupted.
     */
    public boolean detectionDone = false;
    /**
     * Settings: where the public address is asked for and which hosts are pinged, so a run or
     * test can point them at another machine.
     */
    public static String[] publicIpUrls = {
            "https://api.ipify.org",
            "https://icanhazip.com",
            "https://ipinfo.io/ip"
    };
    /**
     * Each host is resolved and probed in array order by testDomainPing.
     */
    public static String[] pingDomains = {
            "app.edu-platform.example",
            "apptest.edu-platform.example",
            "app-cdn.edu-platform.example",
            "oss-cn-beijing.aliyuncs.com",
            "oss-private.edu-platform.example",
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before startDetection, because the worker thread uses mainHandler,
        // resultBuilder and the views that initViews assigns.
        super.onCreate(savedInstanceState);
        setupStatusBar();
        StatusBarUtils.setStatusBarLightMode(activity, false);
        setContentView(R.layout.activity_network_detection);
        initViews();
        startDetection();
    }

    /**
     * The copy button starts disabled and is enabled only by onDetectionFinished.
     */
    public final void initViews() {
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        infoView = findViewById(R.id.tvInfo);
        copyButton = findViewById(R.id.tvCopy);
        mainHandler = new Handler(Looper.getMainLooper());
        resultBuilder = new StringBuffer();
        executor = Executors.newFixedThreadPool(4);
        backButton.setOnClickListener(this::onBackClick);
        setCopyEnabled(false);
        copyButton.setOnClickListener(this::handleCopyClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Changes the button's look as well as its enabled flag: full opacity and black text when
     * enabled, half opacity and gray text when disabled.
     */
    public final void setCopyEnabled(boolean enabled) {
        copyButton.setEnabled(enabled);
        copyButton.setAlpha(enabled ? 1.0f : 0.5f);
        if (enabled) {
            copyButton.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            copyButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Shows a wait message instead of copying if a click arrives before detectionDone is true.
     */
    private void handleCopyClick(View view) {
        if (detectionDone) {
            copyResult();
        } else {
            Toast.makeText(this, "请等待检测完成", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posted to the main thread at the end of runAllChecks. Its closing line is appended to the
     * buffer and then redrawn without the progress suffix, so the final text shows no "still
     * checking" marker.
     */
    private void onDetectionFinished() {
        detectionDone = true;
        setCopyEnabled(true);
        appendLine("\n网络检测完成！");
        postResultUpdate();
    }

    public final void appendLine(String text) {
        resultBuilder.append(text).append("\n");
    }

    /**
     * Starts a plain Thread, not a task on the executor pool. Calling this again would start a
     * second run that appends to the same buffer.
     */
    public final void startDetection() {
        infoView.setText("正在进行网络检测...\n");
        new Thread(this::runAllChecks).start();
    }

    /**
     * The steps run in a fixed order: device and network info, then API tests, then host probes.
     * Only the sleeps in printDeviceInfo can throw InterruptedException. If one does, the rest of
     * the run is skipped, onDetectionFinished is never posted, and copying stays disabled.
     */
    private void runAllChecks() {
        try {
            printDeviceInfo();
            appendLine("\n=== API接口连通性测试 ===");
            postProgressUpdate();
            testApiConnectivity();

            appendLine("\n=== 域名ping测试 ===");
            postProgressUpdate();
            testDomainPing();

            mainHandler.post(this::onDetectionFinished);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void postResultUpdate() {
        mainHandler.post(this::refreshResultView);
    }

    public final void postProgressUpdate() {
        mainHandler.post(this::showProgressResult);
    }

    private void refreshResultView() {
        infoView.setText(resultBuilder.toString());
    }

    /**
     * Adds the "checking" suffix only to the shown text, not to the buffer, so copied results
     * never contain it.
     */
    private void showProgressResult() {
        infoView.setText(resultBuilder.toString() + "\n正在检测中...");
    }

    /**
     * For Wi-Fi, WifiManager returns the IPv4 address as an int with the first octet in the low
     * byte. The value 0x0100A8C0 gives 192, 168, 0 and 1, so the result is 192.168.0.1. Masking
     * with 0xff after each shift removes sign extension when the top byte is 128 or more. For
     * mobile data, it returns the first non-loopback IPv4 address found on any interface. Any
     * other network type, no active connection, or an exception gives the fallback text.
     */
    public final String getLocalIpAddress() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        if (wifiManager != null) {
                            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                            return String.format("%d.%d.%d.%d",
                                    (ipAddress & 0xff),
                                    (ipAddress >> 8 & 0xff),
                                    (ipAddress >> 16 & 0xff),
                                    (ipAddress >> 24 & 0xff));
                        }
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        try {
                            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                            while (en.hasMoreElements()) {
                                NetworkInterface intf = en.nextElement();
                                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                                while (enumIpAddr.hasMoreElements()) {
                                    InetAddress inetAddress = enumIpAddr.nextElement();
                                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                        return inetAddress.getHostAddress();
                                    }
                                }
                            }
                        } catch (SocketException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无法获取";
    }

    /**
     * Reports only whether the Wi-Fi radio is switched on, not whether it is connected.
     */
    public final String getWifiStatus() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            if (wifiManager != null) {
                boolean isWifiEnabled = wifiManager.isWifiEnabled();
                return isWifiEnabled ? "已打开Wifi" : "未打开Wifi";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无法检测Wifi状态";
    }

    /**
     * Splits the operator code into its first three digits as the mobile country code and the rest
     * as the network code, so "46000" gives "460" and "00". Codes shorter than five characters
     * skip both lines. The ISO country and VOIP lines are fixed text and are not read from the
     * device. Any exception, such as a missing permission, gives the fallback text.
     */
    public final String getCarrierInfo() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (tm != null) {
                String operatorName = tm.getNetworkOperatorName();
                String operatorCode = tm.getNetworkOperator();
                String networkType = NetUtil.getNetworkTypeName(this);
                StringBuilder info = new StringBuilder();
                info.append("\n");
                //无线接入技术
                info.append("  当前无线接入技术: ").append(networkType).append("\n");
                //运营商
                info.append("  用户蜂窝网络提供商: ").append("\n");

                info.append("  运营商名称: [").append(operatorName.isEmpty() ? "未知" : operatorName).append("]\n");
                if (operatorCode.length() >= 5) {
                    String mcc = operatorCode.substring(0, 3);
                    String mnc = operatorCode.substring(3);

                    info.append("  移动国家代码: [").append(mcc).append("]\n");
                    info.append("  移动网络代码: [").append(mnc).append("]\n");
                }
                info.append("  ISO国家代码: [cn]\n");
                info.append("  是否允许VOIP? [是]");
                return info.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无法获取运营商信息";
    }


    /**
     * A missing manager or an exception gives the same "not enabled" text as a real absence of
     * VPN, so the result never shows that the check failed.
     */
    public final String getVpnStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo vpnInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                return (vpnInfo != null && vpnInfo.isConnected()) ? "已开启VPN" : "未开启VPN";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未开启VPN";
    }

    /**
     * Tries each service in publicIpUrls in order, with 5-second connect and read timeouts each.
     * The first HTTP 200 reply whose first line passes isValidIpv4 is returned. Any failure with
     * one service is swallowed so the next one is tried, and if all of them fail the fallback text
     * is returned. The worst case is several timeouts in a row on the worker thread.
     */
    public final String getPublicIpAddress() {
        try {
            for (String apiUrl : publicIpUrls) {
                try {
                    URL url = new URL(apiUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("User-Agent", "LordevexApp/Android");

                    int statusCode = connection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        String ip = reader.readLine().trim();
                        reader.close();
                        connection.disconnect();
                        if (ip != null && !ip.isEmpty() && isValidIpv4(ip)) {
                            return ip;
                        }
                    }
                    connection.disconnect();
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无法获取";
    }

    public final boolean isValidIpv4(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        try {
            for (String part : parts) {
                int num = Integer.parseInt(part);
                if (num < 0 || num > 255) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Maps isAvailable on the mobile network info to "unrestricted" or "restricted" text. If there
     * is no mobile network info, the fallback text is returned.
     */
    public final String getMobileDataStatus() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileInfo != null) {
                    return mobileInfo.isAvailable() ? "不受限制的" : "受限制的";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "无法检测移动数据状态";
    }

    /**
     * Checks only the JVM's http.proxyHost and http.proxyPort system properties, not any proxy set
     * at the system level. A missing port is shown as whatever string concatenation gives for
     * null.
     */
    public final String getProxyStatus() {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            if (proxyHost != null && !proxyHost.isEmpty()) {
                return "已开代理 (" + proxyHost + ":" + proxyPort + ")";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "未开代理";
    }

    /**
     * Returns the text "true" if a process named su can be started, and "false" if starting it
     * throws. The process is destroyed at once, and its exit status is never checked.
     */
    public final String isRooted() {
        try {
            Runtime.getRuntime().exec("su").destroy();
            return "true";
        } catch (Exception e) {
            return "false";
        }
    }

    /**
     * Joins each path directly onto UrlConfig.apiBaseUrl() with no separator, so the base must end
     * with a slash. The measured time covers connecting and reading the status code. A one-second
     * pause separates requests, and an interrupt during that pause is logged and the loop goes on.
     */
    public final void testApiConnectivity() {
        String baseUrl = UrlConfig.apiBaseUrl();
        String[] testApis = {"user/info", "config", "course/detail?id=1", "user/sendLoginSms"};
        for (String api : testApis) {
            String fullUrl = baseUrl + api;
            appendLine("测试接口: " + api);
            postProgressUpdate();
            long startTime = System.currentTimeMillis();
            String result = testHttpUrl(fullUrl);
            long costTime = System.currentTimeMillis() - startTime;
            appendLine("结果: " + result + " (耗时: " + costTime + "ms)");
            postProgressUpdate();
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    /**
     * Same timing and pause pattern as testApiConnectivity, applied to each host in pingDomains.
     */
    public final void testDomainPing() {
        for (String domain : pingDomains) {
            appendLine("Ping测试: " + domain);
            postProgressUpdate();
            long startTime = System.currentTimeMillis();
            String result = pingHost(domain);
            long costTime = System.currentTimeMillis() - startTime;
            appendLine("结果: " + result + " (耗时: " + costTime + "ms)");
            postProgressUpdate();
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    /**
     * Each item is appended, posted as a progress redraw, then followed by a 500 ms pause so the
     * lines appear one at a time. The public-IP lookup is a network call and runs here on the
     * worker thread. Any InterruptedException passes up to runAllChecks and ends the whole run.
     */
    public final void printDeviceInfo() throws InterruptedException {
        appendLine("\n=== 设备信息 ===");
        appendLine("应用版本: " + AppUtils.getVersionName());
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("设备制造商: " + Build.MANUFACTURER);
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("设备品牌: " + Build.BRAND);
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("机器类型: " + Build.MODEL);
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("系统版本: Android " + Build.VERSION.RELEASE);
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("是否Root: " + isRooted());
        postProgressUpdate();
        Thread.sleep(500);

        appendLine("\n=== 网络信息 ===");
        appendLine("Wifi开关检测结果: " + getWifiStatus());
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("无线数据权限检测结果: " + getMobileDataStatus());
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("代理检测结果: " + getProxyStatus());
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("是否开启VPN: " + getVpnStatus());
        postProgressUpdate();
        Thread.sleep(500);

        appendLine("\n=== 运营商信息 ===");
        appendLine("运营商检测结果: " + getCarrierInfo());
        postProgressUpdate();
        Thread.sleep(500);

        appendLine("\n=== IP地址信息 ===");
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("本地IP地址: " + getLocalIpAddress());
        postProgressUpdate();
        Thread.sleep(500);
        appendLine("公网IP地址: " + getPublicIpAddress());
        postProgressUpdate();
        Thread.sleep(1000);
    }

    /**
     * Reads only the status code, never the body. 200 gives success, 401 or 403 gives "needs
     * authentication", and any other code gives "abnormal". Timeouts, DNS failures and malformed
     * URLs are IOExceptions and give the failure text with the exception message.
     */
    public final String testHttpUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "LordevexApp/Android");
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            if (responseCode == HttpURLConnection.HTTP_OK) return "连接成功 (HTTP " + responseCode + ")";
            else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN)
                return "需要认证 (HTTP " + responseCode + ")";
            else return "连接异常 (HTTP " + responseCode + ")";
        } catch (IOException e) {
            return "连接失败: " + e.getMessage();
        } catch (Exception e) {
            return "测试异常: " + e.getMessage();
        }
    }

    /**
     * The measured delay includes the DNS lookup as well as the 5-second-limited reachability
     * probe. An IOException from either step, including UnknownHostException, is reported with the
     * DNS-failure text.
     */
    public final String pingHost(String host) {
        try {
            long startTime = System.currentTimeMillis();
            InetAddress inetAddress = InetAddress.getByName(host);
            boolean reachable = inetAddress.isReachable(5000);
            long pingTime = System.currentTimeMillis() - startTime;
            return reachable ? "连通成功 (延迟: " + pingTime + "ms, IP: " + inetAddress.getHostAddress() + ")" : "连通失败 (超时)";
        } catch (IOException e) {
            return "DNS解析失败: " + e.getMessage();
        } catch (Exception e) {
            return "测试异常: " + e.getMessage();
        }
    }

    /**
     * Copies the whole buffer as it is now, and shows a failure toast if the clipboard call
     * throws.
     */
    public final void copyResult() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("网络检测结果", resultBuilder.toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the executor pool only if it was created and is still running. The detection
        // Thread from startDetection is separate and is not affected here.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
