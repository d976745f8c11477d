// Stand-in for Umeng share's WeChat callback screen (com.umeng.socialize.weixin.view), which no
// reachable registry serves. A plain stand-in: it hands each Intent it receives to the WeChat API
// (the served open SDK) for Umeng's own handler, which here does nothing, so it signs nobody in
// and shares nothing. Subclasses get onReq/onResp through their own handleIntent calls.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    private static final IWXAPIEventHandler UMENG_HANDLER = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
        }
    };

    private IWXAPI umengApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        umengApi = WXAPIFactory.createWXAPI(this, null, false);
        handOver(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOver(intent);
    }

    private void handOver(Intent intent) {
        umengApi.handleIntent(intent, UMENG_HANDLER);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
