package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

/**
 * 用户详情
 */
public class RespUserInfo extends ApiResponse {
    /**
     * Uses the same payload type as RespLogin, so changes to LordeVexUserInfoBean affect both.
     */
    public LordeVexUserInfoBean data;
}
