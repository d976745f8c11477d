/*
 * Reads the MinePageInfoBean cached by UserSession to open the service web page and to supply the
 * course list. Nothing here fetches data; both methods rely on an earlier call to
 * UserSession.saveMinePageBean.
 */
package com.lordevex.edu.util;

import com.lordevex.edu.net.bean.CourseItem;
import com.lordevex.edu.net.bean.MyServerOfficial;
import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebActivity;

import activity.lifecycle.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

public class MinePageHelper {
    public static MyServerOfficial getOfficialServer() {
        return new MyServerOfficial();
    }

    public static void openConfigWeb() {
        RespMinePageInfo.MinePageInfoBean bean = UserSession.getMinePageBean();

        // The page opens only when a cached bean with a non-null config exists and the user is
        // logged in; the config's contents are never read, only whether it is present.
        if(bean == null || bean.config == null) return;
        if(!UserSession.isLoggedIn()) return;

        CommWebActivity.startFullScreen(ActivityStackManager.getInstance().
                getCurrentActivity(), UrlConfig.serviceWhoUrl());
    }

    public static List<CourseItem> getCourseList() {
        RespMinePageInfo.MinePageInfoBean bean = UserSession.getMinePageBean();

        // Returns a new empty list instead of null, so callers can iterate without a check;
        // otherwise it returns the list from a freshly parsed bean.
        if(bean == null || bean.courseList == null) return new ArrayList<>();

        return bean.courseList;
    }
}
