package com.nd.base.api;

/**
 * Debug switches read when an API client is built.
 */
public class ApiDebugFlags {
    /** Adds the HTTP body logger to new clients. */
    public static boolean logEnabled = false;
}
