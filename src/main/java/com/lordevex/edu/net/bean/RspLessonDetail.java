/*
 * Response carrying a list of LessonInteractDetail plus a private ExtData that is read only
 * through null-checking helpers.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

import java.util.List;

public class RspLessonDetail extends ApiResponse {
    public List<LessonInteractDetail> data;
    /**
     * Nothing in this class assigns extData, so it stays null unless set reflectively; while it is
     * null the helpers return an empty name and false.
     */
    private ExtData extData;

    /**
     * 课程名称
     */
    public String getLessonName(){
        return null != extData && null != extData.lessonName? extData.lessonName : "";
    }

    /**
     * 是否有课后练习
     */
    public boolean hasExercise(){
        return null != extData && null != extData.hasExercise ? extData.hasExercise : false;
    }

    /**
     * 是否有课前/课后测试
     */
    public boolean hasQuiz(){
        return null != extData && null != extData.hasQuiz ? extData.hasQuiz : false;
    }

    private static class ExtData{
        public String lessonName;
        public Boolean hasExercise;
        public Boolean hasQuiz;
    }
}
