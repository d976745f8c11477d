/*
 * Builds a WeChat SDK PayReq from a WxPayRequest and sends it through a lazily created shared
 * instance. A failure to send is turned into the same PayEvent type that callers already listen
 * for.
 */
package com.nd.edu.pay;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvarel.lordevex.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends a payment to the WeChat app. Its answer arrives through WXPayEntryActivity's PayEvent;
 * when the request cannot even be sent (no WeChat app), a failed PayEvent is posted instead.
 */
public class WxPayManager {

    private static WxPayManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WxPayManager getInstance() {
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    public void pay(WxPayRequest request) {
        // A new IWXAPI is created and registered with the request's app id on every call, using
        // the request's activity as context.
        IWXAPI api = WXAPIFactory.createWXAPI(request.getActivity(), request.getAppId(), false);
        api.registerApp(request.getAppId());
        PayReq req = new PayReq();
        req.appId = request.getAppId();
        req.partnerId = request.getPartnerId();
        req.prepayId = request.getPrepayId();
        req.nonceStr = request.getNonceStr();
        req.timeStamp = request.getTimeStamp();
        req.packageValue = "Sign=WXPay";
        req.sign = request.getSign();
        // When sendReq returns false, a failed event is posted with ERR_SENT_FAILED as text. When
        // it returns true, nothing is posted here.
        if (!api.sendReq(req)) {
            WXPayEntryActivity.PayEvent event = new WXPayEntryActivity.PayEvent();
            event.success = false;
            event.code = String.valueOf(BaseResp.ErrCode.ERR_SENT_FAILED);
            event.message = "支付失败";
            EventBus.getDefault().post(event);
        }
    }
}
