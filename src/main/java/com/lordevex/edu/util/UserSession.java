/*
 * Keeps login, term agreement, MinePageInfoBean and OSS token data in one preferences file and
 * reads it back, using Gson for the beans. getToken, getUserId and isLoggedIn all derive from the
 * stored user; isLoggedIn also needs a non-empty token. getOssToken treats an expired or
 * unreadable token as absent, which makes OssUploader fetch a new one.
 */
package com.lordevex.edu.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.base.util.PrefsHelper;
import com.lordevex.edu.net.bean.OssToken;
import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * All session state lives in the "lordevex_preference" file as JSON strings. Each getter parses the
 * JSON again, so every call returns a new object.
 */
public class UserSession {

    public static final int DEFAULT_COUNT = 30;

    private static PrefsHelper preferences = new PrefsHelper("lordevex_preference");

    public static boolean isAgreeTerm(){
        return preferences.getBoolean("agree_term", false);
    }

    public static void setAgreeTerm(boolean isAgree){
        preferences.putBoolean("agree_term", isAgree);
    }

    public static void saveUser(LordeVexUserInfoBean user) {
        // A null user leaves the stored user untouched; clearUser is what removes it.
        if (user == null) return;

        String userJson = new Gson().toJson(user);
        preferences.editor.putString("user", userJson).apply();
    }

    public static void saveMinePageBean(RespMinePageInfo.MinePageInfoBean bean) {
        if (bean == null) return;

        String beanJson = new Gson().toJson(bean);
        preferences.editor.putString("minePageBean", beanJson).apply();
    }

    public static void saveOssToken(OssToken token) {
        // Unlike the other savers there is no null check: Gson writes null as "null", which
        // getOssToken parses back to null and then treats as absent.
        String tokenJson = new Gson().toJson(token);
        preferences.editor.putString("ossToken", tokenJson).apply();
    }

    public static LordeVexUserInfoBean getUser() {
        String userJson = preferences.getString("user", "");
        if (TextUtils.isEmpty(userJson)) return null;

        // There is no catch here, unlike getMinePageBean, so a malformed stored string makes Gson
        // throw to the caller.
        return new Gson().fromJson(userJson, LordeVexUserInfoBean.class);
    }

    public static String getToken() {
        LordeVexUserInfoBean userInfo = getUser();
        if (userInfo == null) return null;

        return userInfo.getToken();
    }


    public static String getUserId() {
        LordeVexUserInfoBean userInfo = getUser();
        if (userInfo == null) return null;

        return userInfo.getId();
    }

    public static boolean isLoggedIn() {
        LordeVexUserInfoBean userInfo = getUser();
        if (userInfo == null) return false;

        return !TextUtils.isEmpty(userInfo.getToken());
    }


    public static void clearUser() {
        // Storing an empty string makes getUser return null, so getToken, getUserId and isLoggedIn
        // all report that no user is present.
        preferences.putString("user", "");
    }


    public static RespMinePageInfo.MinePageInfoBean getMinePageBean() {
        // 从 SharedPreferences 获取保存的 JSON 字符串
        String beanJson = preferences.getString("minePageBean", "");

        if (TextUtils.isEmpty(beanJson)) return null;

        RespMinePageInfo.MinePageInfoBean bean = null;
        // 将 JSON 字符串转换为 MinePageInfoBean
        try {
            // A parse failure is logged and null is returned, the same result as when nothing was
            // saved.
            bean = new Gson().fromJson(beanJson, RespMinePageInfo.MinePageInfoBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bean;
    }



    public static OssToken getOssToken() {
        // 从 SharedPreferences 获取保存的 JSON 字符串
        String tokenJson = preferences.getString("ossToken", "");

        if (TextUtils.isEmpty(tokenJson)) return null;

        OssToken token = null;
        // 将 JSON 字符串转换为 OssToken，已过期或无法解析时返回 null
        try {
            token = new Gson().fromJson(tokenJson, OssToken.class);
            // 定义时间格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The expiration must match this exact UTC pattern; a value with fractional seconds or
            // a numeric offset fails to parse, and the token is treated as absent.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // 设置时区为 UTC
            // 解析时间字符串
            Date expirationTime = sdf.parse(token.getExpiration());
            long currentTimeMillis = System.currentTimeMillis();
            long expirationTimeMillis = expirationTime.getTime();
            // No margin is kept: a token is returned up to its exact expiration millisecond, so an
            // upload starting just before expiry still uses it.
            if (currentTimeMillis > expirationTimeMillis) {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return token;
    }
}
