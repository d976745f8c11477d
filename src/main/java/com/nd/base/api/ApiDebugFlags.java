package com.nd.base.api;

/**
 * Debug switches read when the HTTP client is built.
 */
public class ApiDebugFlags {
    /** Adds the HTTP logging interceptor to clients built while this is true. */
    public static boolean logEnabled = false;
}
