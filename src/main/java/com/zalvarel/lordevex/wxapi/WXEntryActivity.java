/*
 * Receives WeChat SDK callbacks and then returns to the app's launch screen. onCreate and
 * onNewIntent follow the same order: create or reuse the API, pass the intent to handleIntent with
 * this activity as the handler, open LaunchActivity, then finish. onReq and onResp only log.
 */
package com.zalvarel.lordevex.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.lordevex.edu.ui.launch.LaunchActivity;

public final class WXEntryActivity extends WXCallbackActivity {

    public final void openLaunchActivity() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Together with SINGLE_TOP, this reuses an existing LaunchActivity in the task and clears
        // the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public IWXAPI api;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this,"WECHAT_APP_ID",false);
        api.handleIntent(getIntent(),this);

        openLaunchActivity();
        finish();

        System.out.println("微信请求处理onCreate");

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("微信请求处理onNewIntent");
        // Replaces the stored intent, so a later getIntent returns the new one rather than the
        // intent that started the activity.
        setIntent(intent);
        api.handleIntent(intent,this);

        openLaunchActivity();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        System.out.println("微信请求处理onResp");
        // No response code leads to any action. ERR_OK is matched and then left without effect,
        // and every other code falls through.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                break;

        }
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("微信请求处理onReq");
    }

}
