/*
 * Response wrapper whose data is a single CourseItem, null until filled.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

public class RspCourseDetail extends ApiResponse {
    public CourseItem data;
}
