/*
 * Returns true when called within 500 ms of the previous call. The timestamp is static, so it is
 * shared by all callers and updated on every call; the first call returns false.
 */
package com.nd.base.util.throttle;

public class ClickGuard {
    private static final int MIN_INTERVAL_MS = 500;
    private static long lastClickTime = 0;
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        lastClickTime = now;
        return diff < MIN_INTERVAL_MS;
    }
}
