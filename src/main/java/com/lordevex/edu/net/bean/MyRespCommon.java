/*
 * Extends ApiResponse with a raw Gson data element and reads a token string out of it.
 */
package com.lordevex.edu.net.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.nd.base.api.client.ApiResponse;

public class MyRespCommon extends ApiResponse {
    public JsonElement data;

    public String getToken() {
        // Returns null unless data is a JSON object holding a non-null token value.
        if (data != null && data.isJsonObject()) {
            JsonObject obj = data.getAsJsonObject();
            if (obj.has("token")) {
                JsonElement jsonElement = obj.get("token");
                if (jsonElement != null && !jsonElement.isJsonNull()) {
                    return jsonElement.getAsString();
                }
            }
        }
        return null;
    }
}
