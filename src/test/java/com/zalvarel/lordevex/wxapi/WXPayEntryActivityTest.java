/*
 * Checks that WXPayEntryActivity turns each PayResp it receives into a PayEvent on the default
 * EventBus, then finishes. The first PayResp comes from the launching Intent and the second from
 * newIntent. PayListener collects the events in order. It is unregistered in finally so it does
 * not stay on the process-wide bus for later tests.
 */
package com.zalvarel.lordevex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    public static class PayListener {
        final List<WXPayEntryActivity.PayEvent> events = new ArrayList<>();

        @Subscribe
        public void onPay(WXPayEntryActivity.PayEvent event) {
            events.add(event);
        }
    }

    @Test
    public void payResponsePostsPayEventAndCloses() {
        PayListener listener = new PayListener();
        EventBus.getDefault().register(listener);
        PayResp cancelled = new PayResp();
        // errCode -2 is expected back as the string "-2" with success false. The second response
        // keeps the default errCode, which the event reports as "0" with success true.
        cancelled.errCode = -2;
        PayResp paid = new PayResp();
        WXPayEntryActivity activity;
        try {
            ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class,
                    WXEntryActivityTest.sentByWeChat(WXPayEntryActivity.class, cancelled)).setup();
            // newIntent delivers a second WeChat Intent to the already created activity, so the
            // events must arrive cancelled first, then paid.
            controller.newIntent(WXEntryActivityTest.sentByWeChat(WXPayEntryActivity.class, paid));
            activity = controller.get();
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(2, listener.events.size());
        assertEquals("-2", listener.events.get(0).code);
        assertEquals("支付失败", listener.events.get(0).message);
        assertFalse(listener.events.get(0).success);
        assertEquals("0", listener.events.get(1).code);
        assertTrue(listener.events.get(1).success);
        assertTrue(activity.isFinishing());
    }
}
