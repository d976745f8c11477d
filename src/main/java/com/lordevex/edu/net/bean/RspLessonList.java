/*
 * Response wrapper whose data is a list of RspCourseLessonList.CourseLessonItem entries.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

import java.util.List;

public class RspLessonList extends ApiResponse {
    public List<RspCourseLessonList.CourseLessonItem> data;
}
