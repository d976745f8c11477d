/*
 * Process-wide static settings for the API layer. ServiceFactory reads the debug flag and hosts
 * when it builds its HTTP client, so they must be set before the first service call.
 */
package com.nd.base.api;

import com.nd.base.api.client.Session;

public class ApiSettings {
    private static String[] hosts;
    private static Session session;
    private static boolean debugMode;
    public static String[] getHosts() {
        return hosts;
    }

    public static Session getSession() {
        return session;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setHosts(String[] hosts) {
        ApiSettings.hosts = hosts;
    }

    public static void setDebugMode(boolean debugMode) {
        ApiSettings.debugMode = debugMode;
    }

    public static void setSession(Session session) {
        ApiSettings.session = session;
    }
}
