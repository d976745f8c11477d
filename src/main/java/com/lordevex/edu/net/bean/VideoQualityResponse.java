/*
 * Models a video quality response whose data arrives as a String rather than an object;
 * VideoQualityData and QualityOption describe quality fields, but no field of the response holds
 * them, so they are filled only where that string is parsed separately.
 */
package com.lordevex.edu.net.bean;

import java.util.List;

/**
 * 视频清晰度获取接口响应数据模型
 */
public class VideoQualityResponse {
    /**
     * code and msg are stored as given; success is not judged here.
     */
    private int code;
    private String data; // JSON字符串格式的清晰度数据
    /**
     * Typed as Object, so its runtime type depends on what the mapper builds; callers check it
     * before casting.
     */
    private Object extData;
    private String msg;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 清晰度数据模型
     */
    public static class VideoQualityData {
        /**
         * currentQuality and defaultQuality are plain strings; nothing here checks that either
         * matches the quality of an entry in qualityOptions.
         */
        private String currentQuality;
        private String defaultQuality;
        /**
         * Null when absent; the getter returns the stored list itself, so edits by a caller change
         * this object.
         */
        private List<QualityOption> qualityOptions;

        public String getCurrentQuality() {
            return currentQuality;
        }

        public void setCurrentQuality(String currentQuality) {
            this.currentQuality = currentQuality;
        }

        public String getDefaultQuality() {
            return defaultQuality;
        }

        public void setDefaultQuality(String defaultQuality) {
            this.defaultQuality = defaultQuality;
        }

        public List<QualityOption> getQualityOptions() {
            return qualityOptions;
        }

        public void setQualityOptions(List<QualityOption> qualityOptions) {
            this.qualityOptions = qualityOptions;
        }
    }

    /**
     * 清晰度选项模型
     */
    public static class QualityOption {
        /**
         * bitrate and resolution are strings, not numbers, so ordering options by them needs
         * parsing by the caller.
         */
        private String bitrate;
        private String displayName;
        private String quality;
        private String resolution;
        /**
         * Each option carries its own videoUrl, which is null when the key is missing.
         */
        private String videoUrl;

        public String getBitrate() {
            return bitrate;
        }

        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public String getResolution() {
            return resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
