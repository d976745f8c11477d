/*
 * Holds a lesson list response: a status code, a timestamp and a list of lesson items, each a
 * plain bean of ids, status codes and feature flags whose getters and setters only read or write
 * the fields. The fields carry no @SerializedName, so when bound by field name each field's own
 * name is its JSON key, and renaming one changes the key it reads. Missing keys leave ints at 0,
 * booleans at false, and the strings and the list at null.
 */
package com.lordevex.edu.net.bean;

import java.util.List;

/**
 * 课节列表响应
 */
public class RspCourseLessonList {
    private int code;
    /**
     * Null, not empty, when the response has no data key, so loops over getData() need a null
     * check first.
     */
    private List<CourseLessonItem> data;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CourseLessonItem> getData() {
        return data;
    }

    public void setData(List<CourseLessonItem> data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 课节项
     */
    public static class CourseLessonItem {
        private int id;
        private String name;
        private String createTime;
        /**
         * status, type and liveType are raw int codes kept as given; their values are not checked
         * or mapped here.
         */
        private int status;
        private int type;
        private int liveType;
        /**
         * sort is only stored; the list is not reordered by it here, so callers who want that
         * order must sort it themselves.
         */
        private int sort;
        /**
         * The three status ints sit beside the hasExercise, hasPractice and hasReport flags;
         * nothing here ties a status to its flag, so a status may be set while the matching flag
         * is false.
         */
        private int exerciseStatus;
        private int practiceStatus;
        private int reportStatus;
        /**
         * logId defaults to 0 when absent, the same value as a real 0.
         */
        private int logId;
        /**
         * Each flag reads false both when the key says false and when it is missing.
         */
        private boolean hasExercise;
        private boolean hasPractice;
        private boolean hasReport;
        private boolean hasAichat;
        /**
         * finished and learning are separate flags; nothing here keeps them from both being true.
         */
        private boolean finished;
        private boolean hasClassroom;
        private boolean landMode;
        private boolean learning;
        /**
         * unlockTime, like createTime, stays an unparsed string, so comparing it with a clock
         * needs parsing by the caller.
         */
        private String unlockTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getLiveType() {
            return liveType;
        }

        public void setLiveType(int liveType) {
            this.liveType = liveType;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getExerciseStatus() {
            return exerciseStatus;
        }

        public void setExerciseStatus(int exerciseStatus) {
            this.exerciseStatus = exerciseStatus;
        }

        public int getPracticeStatus() {
            return practiceStatus;
        }

        public void setPracticeStatus(int practiceStatus) {
            this.practiceStatus = practiceStatus;
        }

        public int getReportStatus() {
            return reportStatus;
        }

        public void setReportStatus(int reportStatus) {
            this.reportStatus = reportStatus;
        }

        public int getLogId() {
            return logId;
        }

        public void setLogId(int logId) {
            this.logId = logId;
        }

        public boolean isHasExercise() {
            return hasExercise;
        }

        public void setHasExercise(boolean hasExercise) {
            this.hasExercise = hasExercise;
        }

        public boolean isHasPractice() {
            return hasPractice;
        }

        public void setHasPractice(boolean hasPractice) {
            this.hasPractice = hasPractice;
        }

        public boolean isHasReport() {
            return hasReport;
        }

        public void setHasReport(boolean hasReport) {
            this.hasReport = hasReport;
        }

        public boolean isHasAichat() {
            return hasAichat;
        }

        public void setHasAichat(boolean hasAichat) {
            this.hasAichat = hasAichat;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public boolean isHasClassroom() {
            return hasClassroom;
        }

        public void setHasClassroom(boolean hasClassroom) {
            this.hasClassroom = hasClassroom;
        }

        public boolean isLandMode() {
            return landMode;
        }

        public void setLandMode(boolean landMode) {
            this.landMode = landMode;
        }

        public boolean isLearning() {
            return learning;
        }

        public void setLearning(boolean learning) {
            this.learning = learning;
        }

        public String getUnlockTime() {
            return unlockTime;
        }

        public void setUnlockTime(String unlockTime) {
            this.unlockTime = unlockTime;
        }
    }
}
