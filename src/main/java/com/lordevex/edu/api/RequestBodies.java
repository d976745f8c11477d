/*
 * Turns string pairs, Gson-serialised objects or org.json objects into application/json bodies.
 * lessonBody is the body that the lesson calls in ApiService share.
 */
package com.lordevex.edu.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.nd.base.rx.GsonProvider;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * JSON request bodies for ApiService.
 */
public class RequestBodies {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody pairBody(String key, String value) {
        return builder(key, value).build();
    }

    public static Builder builder(String key, String value) {
        return new Builder().add(key, value);
    }

    public static RequestBody lessonBody(String courseId, String chapterId, String lessonId) {
        // For example, ("c1", "ch2", "l3") gives
        // {"courseId":"c1","chapterId":"ch2","lessonId":"l3"}.
        return builder("courseId", courseId).add("chapterId", chapterId).add("lessonId", lessonId).build();
    }

    public static RequestBody toJsonBody(Object object) {
        // Serialised with GsonProvider's shared Gson, so field names and null handling follow that
        // instance.
        return RequestBody.create(JSON, GsonProvider.getGson().toJson(object));
    }

    /** Publishes the progress of a lesson section. */
    public static Observable<RespCommon> requestObservable(PublishProgressBase progress) {
        // The call is built but nothing is sent until the Observable is subscribed, for example
        // through ApiClient.subscribe.
        return ApiClient.getApi().publishProgress(toJsonBody(progress));
    }

    public static class Builder {
        private final JsonObject json = new JsonObject();

        public Builder add(String key, String value) {
            // Stored as a JSON string. Adding the same key again replaces the earlier value.
            json.addProperty(key, value);
            return this;
        }

        public Builder addObject(String key, JSONObject value) {
            // Parsed from its text into a Gson tree, so it nests as an object instead of a quoted
            // string.
            json.add(key, JsonParser.parseString(value.toString()));
            return this;
        }

        public RequestBody build() {
            return RequestBody.create(JSON, json.toString());
        }
    }
}
