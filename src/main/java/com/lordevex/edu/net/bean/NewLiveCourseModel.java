/*
 * Gson-mapped live course entry holding ids, a type, the live stream URL, title, cover image and
 * subtitle, with plain getters and setters and a toString that prints every field.
 */
package com.lordevex.edu.net.bean;

import com.google.gson.annotations.SerializedName;

public class NewLiveCourseModel {
    /**
     * Each SerializedName key equals its field name, so a Java field can be renamed freely while
     * the annotation string alone decides which JSON key is read.
     */
    @SerializedName("id")
    private int id;//id
    /**
     * lessonId is an int while courseId and chapterId are strings; Gson rejects a JSON value for
     * lessonId that is not a number, whereas the string ids accept numbers or text.
     */
    @SerializedName("lessonId")
    private int lessonId;//课程的章id
    @SerializedName("courseId")
    private String courseId;//课程的id
    @SerializedName("chapterId")
    private String chapterId;//课程的节id
    /**
     * An int like id and lessonId, so a missing key leaves it at 0.
     */
    @SerializedName("type")
    private int type;//类型
    @SerializedName("liveUrl")
    private String liveUrl;//url链接
    @SerializedName("name")
    private String name;// 课程标题
    @SerializedName("imgS")
    private String imgS;//封面图片
    @SerializedName("subtitle")
    private String subtitle;//副标题

    public String getChapterId() {
        return chapterId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getId() {
        return id;
    }

    public String getImgS() {
        return imgS;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgS(String imgS) {
        this.imgS = imgS;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Ints are printed bare and strings inside single quotes; a null string prints as null.
        return "NewLiveCourseModel{" +
                "id=" + id +
                ", lessonId=" + lessonId +
                ", courseId='" + courseId + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", type=" + type +
                ", liveUrl='" + liveUrl + '\'' +
                ", name='" + name + '\'' +
                ", imgS='" + imgS + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
