/*
 * Contract for a host that registers Plugin objects, runs invoke calls by task name, starts
 * activities for results on a plugin's behalf and exposes its Activity.
 */
package plugin.bridge;

import android.app.Activity;
import android.content.Intent;

public interface PluginHost {

    /** 注册插件到宿主 */
    void registerPlugin(Plugin plugin);

    Object invoke(String task, Object param);

    /** 代插件发起 startActivityForResult 请求 */
    void startPluginForResult(Plugin plugin, Intent intent, int requestCode);

    /** 获取宿主 Activity */
    Activity getActivity();
}
