/*
 * Opens the course's detail URL full screen in the web activity above the current foreground
 * activity; a course with a null id opens nothing.
 */
package com.lordevex.edu.util;

import com.lordevex.edu.net.bean.CourseItem;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebActivity;

import activity.lifecycle.ActivityStackManager;

public class CourseWebOpener {
    public static void openCourse(CourseItem course) {
        if (course.getId() != null) {
            CommWebActivity.startFullScreen(ActivityStackManager.getInstance().getCurrentActivity(),
                    UrlConfig.courseDetailUrl(String.valueOf(course.getId())));
        }
    }
}
