/*
 * Holds one course record as a mutable Serializable bean, with boxed and String fields behind
 * plain getters and setters, plus the public fields lastLearn and progressValue that are read and
 * written directly. Other beans in this package carry it, singly as RspCourseDetail.data and as a
 * list in RespMinePageInfo. No accessor checks or converts anything, so every value comes back
 * exactly as it was set, including null.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;
import java.util.List;

public class CourseItem implements Serializable {
    /**
     * Boxed Boolean, so an unset value is null; unboxing it into a boolean throws
     * NullPointerException, unlike LessonInteractDetail.isActive, which maps null to false.
     */
    private Boolean buyed;
    private Integer chapterNum;
    private String createTime;
    private Integer fakeLearnNum;
    private Integer id;
    private String imgB;
    private String imgD;
    /**
     * getImgList and setImgList pass this same list reference without copying it, so a caller that
     * changes the returned list changes this bean's state.
     */
    private List<String> imgList;
    private String imgS;
    private Integer learnNum;
    private Integer lessonNum;
    private String name;
    /**
     * Kept as a String and separate from the public progressValue field further down; nothing in
     * this class ties the two together.
     */
    private String progress;
    private String remark;
    /**
     * sort, unlockDay and unlockDayNum have no getter or setter here, so only code that sets
     * fields directly, such as reflection, can give them a value.
     */
    private String  sort;
    private Integer status;
    private String subtitle;
    private String unlockDay;
    private String unlockDayNum;
    private String welcomeIcon;
    private String welcomeTitle;
    private String welcomeVideo;

    public Boolean getBuyed() {
        return buyed;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getFakeLearnNum() {
        return fakeLearnNum;
    }

    public Integer getId() {
        return id;
    }

    public String getImgB() {
        return imgB;
    }

    public String getImgD() {
        return imgD;
    }

    public List<String> getImgList() {
        return imgList;
    }


    public String getImgS() {
        return imgS;
    }

    public Integer getLearnNum() {
        return learnNum;
    }

    public Integer getLessonNum() {
        return lessonNum;
    }

    public String getName() {
        return name;
    }

    public String getProgress() {
        return progress;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getWelcomeIcon() {
        return welcomeIcon;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getWelcomeVideo() {
        return welcomeVideo;
    }

    /**
     * Public and without accessors, unlike the private fields above, so code reads and writes it
     * directly; it is null until something assigns it.
     */
    public LastLearnItem lastLearn;
    public String progressValue;

    /**
     * Nested static class holding courseId, lessonId, chapterId and stopTime, all as Strings with
     * no accessors.
     */
    public static class LastLearnItem{
        public String courseId;
        public String lessonId;
        public String chapterId;
        public String stopTime;
    }

    public void setBuyed(Boolean buyed) {
        this.buyed = buyed;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFakeLearnNum(Integer fakeLearnNum) {
        this.fakeLearnNum = fakeLearnNum;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImgB(String imgB) {
        this.imgB = imgB;
    }

    public void setImgD(String imgD) {
        this.imgD = imgD;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    public void setImgS(String imgS) {
        this.imgS = imgS;
    }

    public void setLearnNum(Integer learnNum) {
        this.learnNum = learnNum;
    }

    public void setLessonNum(Integer lessonNum) {
        this.lessonNum = lessonNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setWelcomeIcon(String welcomeIcon) {
        this.welcomeIcon = welcomeIcon;
    }

    public void setWelcomeTitle(String welcomeTitle) {
        this.welcomeTitle = welcomeTitle;
    }

    public void setWelcomeVideo(String welcomeVideo) {
        this.welcomeVideo = welcomeVideo;
    }
}
