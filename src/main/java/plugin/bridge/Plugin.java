/*
 * Keeps the activity passed at construction for subclasses. By default a plugin claims no task
 * because canHandle returns false, and handleCall and handleUri return null. The start, stop,
 * focus, visibility, new-intent, activity-result and destroy callbacks do nothing unless
 * overridden.
 */
package plugin.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 插件基类，子类按需重写各回调，默认实现均不做处理。
 */
public class Plugin {

    /**
     * Never null-checked here; subclasses rely on the constructor argument.
     */
    protected Activity activity;

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    /**
     * 按 task 处理调用
     */
    public Object handleCall(String task, Object param) {
        return null;
    }

    /**
     * 是否能处理指定 task
     */
    public boolean canHandle(String task) {
        return false;
    }

    public Uri handleUri(Uri uri) {
        return null;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onStart() {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStop() {
    }

    /** Called when the web view that holds this plugin is destroyed. */
    public void destroy() {
    }
}
