/*
 * Response wrapper whose only added field carries an OssToken as data.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

public class RespOssToken extends ApiResponse {
    public OssToken data;
}
