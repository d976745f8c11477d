/*
 * Exit helpers for an Android app: one kills the current process, the other handles
 * press-back-twice-to-leave. The shared lastBackPressTime is swapped atomically on each check, so
 * two presses under two seconds apart move the task to the background, while a single press only
 * shows a toast.
 */
package com.nd.base.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 退出应用、双击返回「退出应用程序」的提示与逻辑。
 */
public class ExitUtils {

    private static final AtomicLong lastBackPressTime = new AtomicLong(0L);

    /**
     * 退出应用程序
     *
     * @param context 传入 null 时不执行任何操作
     */
    public static void exitApp(Context context) {
        if (context == null) {
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void handleBackPress(Activity activity) {
        if (isWithinExitWindow()) {
            activity.moveTaskToBack(true);
        } else {
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否在退出程序的短时间窗口内（用于双击返回）。
     * 进入时会更新最后按下的时间戳。
     *
     * @return true 表示应退至后台，false 表示仅更新时间戳并提示
     */
    public static boolean isWithinExitWindow() {
        long now = System.currentTimeMillis();
        // getAndSet records this press and returns the previous one in one step; the first press
        // compares against 0, so it falls outside the window, and abs also accepts a clock moved
        // back by under two seconds.
        long last = lastBackPressTime.getAndSet(now);
        return Math.abs(now - last) < 2000L;
    }
}
