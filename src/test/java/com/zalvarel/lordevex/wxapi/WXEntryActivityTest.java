/*
 * Checks that WXEntryActivity, started by an Intent shaped like WeChat's reply, handles the
 * response, starts LaunchActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes. sentByWeChat is
 * shared with WXPayEntryActivityTest. It writes a BaseResp and the token into a Bundle, sends them
 * through the SDK's MMessageActV2 to the target class, and returns the Intent Robolectric recorded
 * as started.
 */
package com.zalvarel.lordevex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lordevex.edu.ui.launch.LaunchActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;


@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The Intent WeChat sends back: the SDK's own channel, carrying resp and WeChat's token. */
    static Intent sentByWeChat(Class<?> target, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = target.getName();
        args.bundle = extras;
        // send returns a boolean; asserting it keeps a failed send from surfacing later as a null
        // Intent.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric records the start instead of performing it, so the Intent is taken back from
        // the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void entryHandsOverAndReopensTheApp() throws Exception {
        Intent fromWeChat = sentByWeChat(WXEntryActivity.class, new SendMessageToWX.Resp());
        // The handling of the response is visible only as text printed to System.out. So stdout is
        // captured in UTF-8 for the Chinese marker and restored in finally, even if setup throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        WXEntryActivity activity;
        try {
            activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("微信请求处理onResp"));
        // The first Intent the activity started must be the one reopening LaunchActivity.
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
