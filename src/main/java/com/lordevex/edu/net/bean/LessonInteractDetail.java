/*
 * Holds one interaction entry of a lesson as a mutable Serializable bean, and RspLessonDetail.data
 * carries a list of them. Accessors are plain except isActive, which turns the nullable active
 * flag into a primitive.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;

public class LessonInteractDetail implements Serializable {
    /**
     * Boxed so it can be absent; setActive stores null as given, and only isActive collapses null
     * to a value.
     */
    private Boolean active;
    private String createTime;
    private Integer id;
    private Integer lessonId;
    private LessonInteractDetailMedia media;
    private String name;
    private Integer refId;
    private String stopTime;
    private Integer type;
    /**
     * Public with no accessors, so it is read and written directly, unlike the private fields
     * above.
     */
    public String sort;

    /**
     * Returns false when active is null, so an entry without the flag reads as inactive: null
     * gives false, TRUE gives true and FALSE gives false.
     */
    public boolean isActive() {
        return null != active? active : false;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public Integer getLessonId() {
        return lessonId;
    }

    public LessonInteractDetailMedia getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public Integer getRefId() {
        return refId;
    }

    public String getStopTime() {
        return stopTime;
    }

    public Integer getType() {
        return type;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLessonId(Integer lessonId) {
        this.lessonId = lessonId;
    }

    public void setMedia(LessonInteractDetailMedia media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
