/*
 * Request body that reports a scored exercise recording. The constructor copies the three lesson
 * ids and the followsId, and setRecordResult then fills the five score fields and the audio url.
 * Every field is a String, so the scores are sent as their String.valueOf text.
 */
package com.lordevex.edu.net.request;

import com.lordevex.edu.ise.result.ScoreResult;

public class PublishExerciseProgress {
    public String followsId;
    
    public String score;
    public String fluency;
    public String integrity;
    public String standard;
    public String accuracy;
    
    public String url;

    public String courseId;
    public String chapterId;
    public String lessonId;

    public PublishExerciseProgress(PublishProgressBase.LessonInfo lessonInfo, String followsId) {
        this.courseId = lessonInfo.courseId;
        this.chapterId = lessonInfo.chapterId;
        this.lessonId = lessonInfo.lessonId;
        this.followsId = followsId;
    }

    public void setRecordResult(ScoreResult result, String url) {
        score = String.valueOf(result.score);
        fluency = String.valueOf(result.fluency);
        integrity = String.valueOf(result.integrity);
        standard = String.valueOf(result.standard);
        accuracy = String.valueOf(result.accuracy);

        this.url = url;
    }
}
