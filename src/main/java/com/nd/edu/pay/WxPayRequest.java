/*
 * Holder for the values of one WeChat payment plus the activity used as SDK context. Fields are
 * set only through Builder and are read by WxPayManager.pay. No value is checked, so nulls pass
 * straight into the PayReq.
 */
package com.nd.edu.pay;

import android.app.Activity;

/**
 * The fields of a WeChat app payment, as the page hands them over.
 */
public class WxPayRequest {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;
    private Activity activity;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public Activity getActivity() {
        return activity;
    }

    public static class Builder {
        /**
         * The builder writes into a single instance created up front.
         */
        private final WxPayRequest request = new WxPayRequest();

        public Builder setAppId(String appId) {
            request.appId = appId;
            return this;
        }

        public Builder setPartnerId(String partnerId) {
            request.partnerId = partnerId;
            return this;
        }

        public Builder setPrepayId(String prepayId) {
            request.prepayId = prepayId;
            return this;
        }

        public Builder setNonceStr(String nonceStr) {
            request.nonceStr = nonceStr;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            request.timeStamp = timeStamp;
            return this;
        }

        public Builder setSign(String sign) {
            request.sign = sign;
            return this;
        }

        public Builder setActivity(Activity activity) {
            request.activity = activity;
            return this;
        }

        public WxPayRequest build() {
            // Returns that same instance, not a copy. Setters called on the builder after build
            // still change the returned request, and a second build returns the same object.
            return request;
        }
    }
}
