/*
 * Holds one learning-log detail record as a mutable Serializable bean of boxed Integer scores and
 * ids plus createTime and url strings, each with a plain getter and setter. ExerciseBean points to
 * one of these through its public detail field.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;

public class LearnLogDetail implements Serializable {
    /**
     * Every numeric field is a boxed Integer, so any of them may be null when unset; code that
     * unboxes accuracy, fluency, integrity, score or standard into an int throws
     * NullPointerException on null.
     */
    private Integer accuracy;
    /**
     * createTime is kept as text, so any parsing into a date happens outside this class.
     */
    private String  createTime;
    /**
     * Several ids sit side by side here (id, detailId, followsId, logId, userId); the class keeps
     * them independent and never checks one against another.
     */
    private Integer detailId;
    private Integer fluency;
    private Integer followsId;
    private Integer id;
    private Integer integrity;
    private Integer logId;
    private Integer score;
    private Integer standard;
    private Integer tims;
    private String  url;
    private Integer userId;

    public Integer getAccuracy() {
        return accuracy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getDetailId() {
        return detailId;
    }

    public Integer getFluency() {
        return fluency;
    }

    public Integer getFollowsId() {
        return followsId;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIntegrity() {
        return integrity;
    }

    public Integer getLogId() {
        return logId;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getStandard() {
        return standard;
    }

    public Integer getTims() {
        return tims;
    }

    public String getUrl() {
        return url;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDetailId(Integer detailId) {
        this.detailId = detailId;
    }

    public void setFluency(Integer fluency) {
        this.fluency = fluency;
    }

    public void setFollowsId(Integer followsId) {
        this.followsId = followsId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIntegrity(Integer integrity) {
        this.integrity = integrity;
    }

    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setStandard(Integer standard) {
        this.standard = standard;
    }

    public void setTims(Integer tims) {
        this.tims = tims;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
