/*
 * Holds the data for one feedback submission: a category, a description, a list of attachment
 * strings, an integer type, course, chapter and lesson ids, and a nested ExtendInfo that records
 * the device and app environment. Every member has only a plain getter and setter, with no
 * validation and no defaults beyond Java's own. Int fields read 0 until set, and the list and
 * extend object read null until set. Setters store the references they are given, so a list passed
 * to setAttachment is the same object that getAttachment later returns.
 */
package com.lordevex.edu.net.request;

import java.util.List;

/**
 * Mutable bean with no constructor logic. Callers fill it field by field, and any checks on
 * required values or id ranges must happen before it is sent.
 */
public class FeedbackRequest {

    /**
     * 问题类型
     * */
    private String category;
    /**
     *  问题描述
     * */
    private String description;
    /**
     *  图片列表
     * */
    private List<String> attachment;
    /**
     *  反馈类型
     * */
    private int type;
    /**
     *  扩展信息
     * */
    private ExtendInfo extend;
    /**
     * 课程ID
     * */
    private int courseId;
    /**
     * 章节ID
     * */
    private int chapterId;
    /**
     * 课时ID
     * */
    private int lessonId;

    /**
     * Nested static holder for environment details attached to a feedback entry. It does not
     * depend on an enclosing FeedbackRequest, so it can be built first and passed to setExtend.
     * Every field is a String, even those whose names suggest numbers or yes/no flags, so callers
     * must format sizes, levels and booleans into text themselves.
     */
    public static class ExtendInfo {
        private String model;
        private String osVersion;
        private String osType;
        private String appVersion;
        private String  appChannel;
        private String stopTime;
        private String screenHeight;
        private String screenWidth;
        private String connectionType;
        private String  errorCode;
        private String  url;
        private String memoryUsage;
        private String cpuUsage;
        private String batteryLevel;
        private String batteryCharging;
        private String lowPowerModeEnabled;
        private String phone;
        private String title;
        /**
         * Last of the environment fields. Like the rest, it stays null unless its setter is
         * called.
         */
        private String extraCode;


        public String getModel() {
            return model;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getOsType() {
            return osType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public String getStopTime() {
            return stopTime;
        }

        public String getScreenHeight() {
            return screenHeight;
        }

        public String getScreenWidth() {
            return screenWidth;
        }

        public String getConnectionType() {
            return connectionType;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getUrl() {
            return url;
        }

        public String getMemoryUsage() {
            return memoryUsage;
        }

        public String getCpuUsage() {
            return cpuUsage;
        }

        public String getBatteryLevel() {
            return batteryLevel;
        }

        public String getBatteryCharging() {
            return batteryCharging;
        }

        public String getLowPowerModeEnabled() {
            return lowPowerModeEnabled;
        }

        public String getPhone() {
            return phone;
        }

        public String getTitle() {
            return title;
        }

        public String getExtraCode() {
            return extraCode;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public void setScreenHeight(String screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setScreenWidth(String screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setConnectionType(String connectionType) {
            this.connectionType = connectionType;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMemoryUsage(String memoryUsage) {
            this.memoryUsage = memoryUsage;
        }

        public void setCpuUsage(String cpuUsage) {
            this.cpuUsage = cpuUsage;
        }

        public void setBatteryLevel(String batteryLevel) {
            this.batteryLevel = batteryLevel;
        }

        public void setBatteryCharging(String batteryCharging) {
            this.batteryCharging = batteryCharging;
        }

        public void setLowPowerModeEnabled(String lowPowerModeEnabled) {
            this.lowPowerModeEnabled = lowPowerModeEnabled;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setExtraCode(String extraCode) {
            this.extraCode = extraCode;
        }
    }

    /**
     * The three ids are plain ints, so 0 is returned both for "never set" and for an explicit 0.
     * Code that reads them cannot tell those two cases apart.
     */
    public int getCourseId() {
        return courseId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public ExtendInfo getExtend() {
        return extend;
    }

    /**
     * Stores the given ExtendInfo by reference. Later changes made through that object's setters
     * are seen through getExtend.
     */
    public void setExtend(ExtendInfo extend) {
        this.extend = extend;
    }

    public int getType() {
        return type;
    }

    /**
     * The type is a bare int with no allowed range or constants checked here. The sender and
     * receiver must agree on its meanings.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getAttachment() {
        return attachment;
    }

    /**
     * No defensive copy is made. Changing the caller's list after this call changes what
     * getAttachment returns, and passing null clears the attachments.
     */
    public void setAttachment(List<String> attachment) {
        this.attachment = attachment;
    }
}
