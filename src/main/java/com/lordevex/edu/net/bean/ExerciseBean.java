/*
 * Holds one exercise entry as a mutable Serializable bean, with paired q- and a-prefixed audio,
 * image and text fields behind plain accessors. RspExerciseDetail.ExerciseData carries a list of
 * these, and the public detail field links each entry to a LearnLogDetail record.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;

public class ExerciseBean implements Serializable {
    /**
     * Accessor names capitalize the prefix letter, so aAudio is read through getAAudio and qTextEn
     * through getQTextEn; JavaBeans introspection keeps names that start with two capitals as they
     * are, so it sees the properties AAudio and QTextEn rather than the field names.
     */
    private String aAudio;
    private String aImg;
    private String aTextEn;
    private String aTextZh;
    private String createTime;
    private Integer id;
    private String name;
    private String qAudio;
    private String qImg;
    private String qTextEn;
    private String qTextZh;
    private Integer refId;
    private Integer sort;

    /**
     * These three public fields have no accessors and are assigned directly; detail is the only
     * field typed as another bean, and it is null until set.
     */
    public LearnLogDetail detail;
    public String type;
    public String video;

    public String getAAudio() {
        return aAudio;
    }

    public String getAImg() {
        return aImg;
    }

    public String getATextEn() {
        return aTextEn;
    }

    public String getATextZh() {
        return aTextZh;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQAudio() {
        return qAudio;
    }

    public String getQImg() {
        return qImg;
    }

    public String getQTextEn() {
        return qTextEn;
    }

    public String getQTextZh() {
        return qTextZh;
    }

    public Integer getRefId() {
        return refId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setAAudio(String aAudio) {
        this.aAudio = aAudio;
    }

    public void setAImg(String aImg) {
        this.aImg = aImg;
    }

    public void setATextEn(String aTextEn) {
        this.aTextEn = aTextEn;
    }

    public void setATextZh(String aTextZh) {
        this.aTextZh = aTextZh;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQAudio(String qAudio) {
        this.qAudio = qAudio;
    }

    public void setQImg(String qImg) {
        this.qImg = qImg;
    }

    public void setQTextEn(String qTextEn) {
        this.qTextEn = qTextEn;
    }

    public void setQTextZh(String qTextZh) {
        this.qTextZh = qTextZh;
    }

    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
