/*
 * Progress request that adds recording scores, an audio url, status and stopTime to the inherited
 * lesson ids and detailId. setRecordResult turns each score into text with String.valueOf and
 * stores the url. status and stopTime have no setter and are assigned directly.
 */
package com.lordevex.edu.net.request;

import com.lordevex.edu.ise.result.ScoreResult;

public class PublishProgressReqBean extends PublishProgressBase {
    public String score;
    public String fluency;
    public String integrity;
    public String standard;
    public String accuracy;
    public String url;

    public String status;
    public String stopTime;

    public PublishProgressReqBean(LessonInfo lessonInfo, String detailId) {
        super(lessonInfo, detailId);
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
