/*
 * Third-party login contract. startLogin runs a login for a Platform, of which WECHAT is the only
 * value, and reports through the LoginListener callbacks. onActivityResult receives the host
 * activity's result data.
 */
package com.lordevex.edu.thirdparty;

import android.content.Intent;

import java.util.Map;

/**
 * 第三方登录支持
 */
public interface IThirdPartyLogin {
    enum Platform {
        WECHAT,
    }

    interface LoginListener {
        void onStart();

        void onComplete();

        void onCancel();

        void onSuccess(Map<String, String> userInfo);

        void onError(String errorCode, String errorMsg);
    }

    void startLogin(Platform platform, LoginListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
