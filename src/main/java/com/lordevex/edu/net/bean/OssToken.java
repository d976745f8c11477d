/*
 * Holds the temporary object-storage credential strings exactly as received; nothing here parses
 * or checks the expiration, so callers compare it in UTC themselves.
 */
package com.lordevex.edu.net.bean;

/**
 * STS credentials for OSS uploads. expiration is UTC, as yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class OssToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
