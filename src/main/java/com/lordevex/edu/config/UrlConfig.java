/*
 * Builds every URL from one mutable host string at call time. apiBaseUrl feeds ApiClient,
 * webBaseUrl prefixes each page path, and lesson pages append courseId, chapterId and lessonId as
 * query parameters. Nothing is cached, so setHost affects every later call, and ApiClient rebuilds
 * its client when it next sees the new API base.
 */
package com.lordevex.edu.config;

import com.lordevex.edu.net.request.PublishProgressBase;

/**
 * The API base and every web page the app opens, all under one host. The host is a setting:
 * setHost points the app at another server (scheme, host and port, no trailing slash).
 */
public class UrlConfig {

    public static final String DEFAULT_HOST = "https://app.edu-platform.example";

    /**
     * Static and shared by all callers; starts at DEFAULT_HOST.
     */
    private static String host = DEFAULT_HOST;

    public static void setHost(String origin) {
        // Stored as given, with no checks. A trailing slash would put a double slash into every
        // derived URL.
        host = origin;
    }

    public static String getHost() {
        return host;
    }

    /** Retrofit base of the API; ends in "/". */
    public static String apiBaseUrl() {
        // With host H this is H + "/api/". Retrofit needs the trailing slash to resolve relative
        // paths such as "user/login".
        return host + "/api/";
    }

    /** Base of the web pages; ends in "/". */
    public static String webBaseUrl() {
        return host + "/";
    }

    /** The web home page, with a timestamp so the web view does not reuse a cached copy. */
    public static String urlWithTimestamp() {
        // The t value changes every millisecond, so each call yields a distinct URL.
        return webBaseUrl() + "home?t=" + System.currentTimeMillis();
    }

    /** The page where a new user chooses who is learning. */
    public static String loginWhoUrl() {
        return webBaseUrl() + "user/identity";
    }

    public static String settingsUrl() {
        return webBaseUrl() + "user/settings";
    }

    public static String serviceWhoUrl() {
        return webBaseUrl() + "service/who";
    }

    public static String courseDetailUrl(String id) {
        // The id is appended as given, without encoding, so it must already be URL-safe.
        return webBaseUrl() + "course/detail?id=" + id;
    }

    public static String agreementUrl() {
        return webBaseUrl() + "agreement/user";
    }

    public static String privacyUrl() {
        return webBaseUrl() + "agreement/privacy";
    }

    public static String agreementListUrl() {
        return webBaseUrl() + "agreement/list";
    }

    /** The AI study guide of a lesson. */
    public static String loadingUrl(PublishProgressBase.LessonInfo lessonInfo) {
        return webBaseUrl() + "ai/loading" + lessonQuery(lessonInfo);
    }

    /** The report page of a lesson's exercises. */
    public static String reportUrl(PublishProgressBase.LessonInfo lessonInfo) {
        return webBaseUrl() + "course/report" + lessonQuery(lessonInfo);
    }

    public static String nameUrl() {
        return webBaseUrl() + "user/name";
    }

    public static String deviceUrl() {
        return webBaseUrl() + "user/device";
    }

    public static String exchangeUrl() {
        return webBaseUrl() + "user/exchange";
    }

    public static String orderUrl() {
        return webBaseUrl() + "user/order";
    }

    public static String addressUrl() {
        return webBaseUrl() + "user/address";
    }

    /** Account cancellation. */
    public static String logoutUrl() {
        return webBaseUrl() + "user/logout";
    }

    public static String debugUrl() {
        return webBaseUrl() + "debug";
    }

    public static String aiUrl() {
        return webBaseUrl() + "ai/chat";
    }

    private static String lessonQuery(PublishProgressBase.LessonInfo lessonInfo) {
        // For example, courseId 7, chapterId 2 and lessonId 15 give
        // "?courseId=7&chapterId=2&lessonId=15". Values are appended without encoding.
        return "?courseId=" + lessonInfo.courseId + "&chapterId=" + lessonInfo.chapterId
                + "&lessonId=" + lessonInfo.lessonId;
    }
}
