/*
 * Receives payment results from the payment SDK, publishes each as a PayEvent on the default
 * EventBus, then closes. onCreate and onNewIntent both hand the current intent to the SDK, which
 * calls back onResp. Only pay responses are published and finish the activity; other responses
 * leave it open.
 */
package com.zalvarel.lordevex.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends CommonFragmentAty implements IWXAPIEventHandler{

	private IWXAPI wxApi;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";


	public static class PayEvent {
		public boolean success;
		public String code;
		public String message;
	}

	private void postPayResult(String code, String msg) {
		PayEvent event = new PayEvent();
		// success is true only for the code "0"; any other code, including null, gives false.
		event.success = "0".equals(code);
		event.code = code;
		event.message = msg;
		EventBus.getDefault().post(event);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the latest delivery when this activity instance
		// is reused.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

    // Example: errCode 0 with a null errStr posts "0", success true and the fixed success text,
    // while errCode -2 with a null errStr posts "-2", success false and the fixed failure text. A
    // non-null errStr becomes the message in either case.
    if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      //微信支付结果：resp.errCode 为0 代表成功

      String errMsg = "";
      String msg = "";
      if (resp.errCode == 0 && resp.errStr != null) {
        msg = resp.errStr;
      }

      if (resp.errCode == 0 && resp.errStr == null) {
        msg = "支付成功";
      }

      if (resp.errCode != 0 && resp.errStr != null) {
        errMsg += resp.errStr;
        msg = errMsg;
      }

      if (resp.errCode != 0 && resp.errStr == null) {
        msg = "支付失败";
      }

      postPayResult(resp.errCode + "", msg);
      finish();
    }
	}
}
