/*
 * Response whose data stays an untyped Gson JsonObject, for callers to read by key.
 */
package com.lordevex.edu.net.bean;

import com.google.gson.JsonObject;
import com.nd.base.api.client.ApiResponse;

/**
 * 通用的返回数据结构
 */
public class RespCommon extends ApiResponse {
    public JsonObject data;
}
