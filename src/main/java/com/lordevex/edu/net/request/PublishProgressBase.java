/*
 * Base request body holding the course, chapter and lesson ids plus a detailId. The constructor
 * copies the ids from a LessonInfo, so passing null throws a NullPointerException.
 */
package com.lordevex.edu.net.request;

public class PublishProgressBase {
    public String courseId; // 课程Id
    public String chapterId; // 章Id
    public String lessonId; // 课Id

    public String detailId;

    public PublishProgressBase(LessonInfo lessonInfo, String detailId) {
        this.courseId = lessonInfo.courseId;
        this.chapterId = lessonInfo.chapterId;
        this.lessonId = lessonInfo.lessonId;
        this.detailId = detailId;
    }

    public static class LessonInfo {
        public String courseId; // 课程Id
        public String chapterId; // 章Id
        public String lessonId; // 课Id
    }
}
