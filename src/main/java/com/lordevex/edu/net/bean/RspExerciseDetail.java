/*
 * Response carrying exercise entries, a video string and two nullable flags, with helpers that
 * read the flags without risk of unboxing null.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

import java.util.List;

public class RspExerciseDetail extends ApiResponse {
    public ExerciseData data;

    /**
     * 是否有AI导学
     */
    public boolean hasAIChat(){
        // Yields false when data or the flag is null, so a missing flag never throws on unboxing;
        // hasCourseReport below follows the same rule for hasReport.
        return null != data && null != data.hasAIChat ? data.hasAIChat : false;
    }

    /**
     * 是否有课后报告
     */
    public boolean hasCourseReport(){
        return null != data && null != data.hasReport ? data.hasReport : false;
    }
    public static class ExerciseData{
        public List<ExerciseBean> list;
        public String               video;
        public Boolean              hasReport;
        public Boolean              hasAIChat;
    }
}
