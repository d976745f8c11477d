/*
 * Common fields of a server reply. A code of "0" means success and "-1" means a timed-out token; a
 * null code matches neither.
 */
package com.nd.base.api.client;

public class ApiResponse {
    public String timestamp;
    public String code;
    public String msg;

    public boolean isOk() {
        return "0".equals(code);
    }

    public boolean isTokenTimeout() {
        return "-1".equals(code);
    }
}
