package com.zalvarel.lordevex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertFalse(activity.isFinishing());
        PayListener listener = new PayListener();
        EventBus.getDefault().register(listener);
        try {
            PayResp cancelled = new PayResp();
            cancelled.errCode = -2;
            activity.onResp(cancelled);
            PayResp paid = new PayResp();
            paid.errCode = 0;
            activity.onResp(paid);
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
