/*
 * Video progress request made of the base lesson ids and detailId plus status, readTime and
 * stopTime strings.
 */
package com.lordevex.edu.net.request;

public class PublishVideoProgress extends PublishProgressBase {
    public String status;
    public String readTime;
    public String stopTime;

    public PublishVideoProgress(LessonInfo lessonInfo, String detailId) {
        super(lessonInfo, detailId);
    }
}
