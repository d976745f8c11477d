/*
 * Response whose data groups a user, a list of CourseItem and a list of config items; each part is
 * null when nothing sets it.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

import java.util.List;

/**
 * 个人首页数据
 */
public class RespMinePageInfo extends ApiResponse {
    public MinePageInfoBean data;

    public static class MinePageInfoBean {
        public LordeVexUserInfoBean user;
        public List<CourseItem> courseList;
        public List<RespConfigList.ConfigItem> config;

    }
}
