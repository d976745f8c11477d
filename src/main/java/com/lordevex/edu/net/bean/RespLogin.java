package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

/**
 * 登录返回
 */
public class RespLogin extends ApiResponse {
    /**
     * The login payload uses the same LordeVexUserInfoBean type as RespUserInfo.
     */
    public LordeVexUserInfoBean data;
}
