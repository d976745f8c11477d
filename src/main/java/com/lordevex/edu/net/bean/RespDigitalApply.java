/*
 * Wraps a response whose data holds a token, apply id and expiry; the getters return "" or 0
 * rather than throw when data or the token is null.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

public class RespDigitalApply extends ApiResponse {
    public Data data;
    public ExtData extData;

    public static class Data {
        public String token;
        public int applyId;
        public int expiredTime;
    }

    public static class ExtData {
    }

    public String getToken() {
        return data != null && data.token != null ? data.token : "";
    }

    public int getApplyId() {
        return data != null ? data.applyId : 0;
    }

    public int getExpiredTime() {
        return data != null ? data.expiredTime : 0;
    }

    /**
     * Trims first, so a token of only spaces counts as invalid even though getToken() still
     * returns it.
     */
    public boolean hasValidToken() {
        return data != null && data.token != null && !data.token.trim().isEmpty();
    }
}
