/*
 * Request codes and the Intent extra key shared by the scan flow.
 */
package com.galtevik.ui;

public class ScanConstants {
    public static final int REQUEST_CODE_SCAN = 11002;   //扫码的请求
    public static final int REQUEST_CODE_PERMISSION = 11003;   //权限请求
    public static final String EXTRA_SCAN_RESULT = "qr_scan_result";//扫描结果的Intent常量
}
