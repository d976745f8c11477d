/*
 * Tracks the app's activities through Application lifecycle callbacks and derives one
 * foreground/background flag from them. Created activities go into one list until they are
 * destroyed, and resumed ones go into a second list until they are paused. The latest resumed
 * activity is kept weakly as the current activity. The first resume while in the background flips
 * the flag and notifies listeners at once. A stop of the current activity posts a 300 ms check
 * that flips the flag back only if nothing is resumed by then. register must be called with the
 * Application before any of this state fills.
 */
package activity.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nd.base.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityStackManager {
    private static ActivityStackManager instance;
    /**
     * Weak, so the manager never keeps an activity alive. It is set on every resume and never
     * cleared on pause or destroy, so get() can return a stopped activity or null.
     */
    private WeakReference<Activity> currentActivityRef;
    private List<ForegroundListener> listeners = new ArrayList<>();
    /**
     * Kept in creation order with strong references until onActivityDestroyed, so lookups that
     * return the first match return the oldest instance.
     */
    private List<Activity> activities = new LinkedList<>();
    private List<Activity> resumedActivities = new ArrayList<>();
    /**
     * Starts true, so the very first onActivityResumed counts as coming to the foreground and
     * notifies listeners with false.
     */
    private boolean background = true;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedActivities.remove(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivityRef = new WeakReference<>(activity);
            resumedActivities.add(activity);
            // Listeners hear only transitions; further resumes while already in the foreground
            // change nothing.
            if (background) {
                background = false;
                notifyForegroundChanged(background);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Skips the check while the current reference still points to a different live
            // activity, for example A being stopped after B resumed over it. Only a stop of the
            // current activity, or a stop when no live current activity exists, schedules it.
            if (currentActivityRef != null && currentActivityRef.get() != null && currentActivityRef.get() != activity) {
                return;
            }
            scheduleForegroundCheck(activity);
        }

        // 延迟确认没有处于 resumed 状态的 Activity 后，才切换为后台
        private void scheduleForegroundCheck(Activity activity) {
            if (!background) {
                AppContext.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (background)
                            return;
                        // Re-checked after the delay because a pause/resume pair during an
                        // activity switch briefly empties resumedActivities; any resumed activity
                        // at this point keeps the app in the foreground.
                        if (resumedActivities != null && resumedActivities.size() > 0)
                            return;
                        background = true;
                        notifyForegroundChanged(background);
                    }
                }, 300);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    };

    // ========================== 公开 API ==========================

    public static ActivityStackManager getInstance() {
        // Fast path without locking; the first call creates the single instance inside the
        // synchronized block.
        if (instance != null) {
            return instance;
        }
        synchronized (ActivityStackManager.class) {
            if (instance == null) {
                instance = new ActivityStackManager();
            }
        }
        return instance;
    }

    /** 当前前台 Activity */
    public Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    /** 是否在后台 */
    public boolean isBackground() {
        return background;
    }

    /** 存活 Activity 列表（拷贝） */
    public List<Activity> getActivities() {
        // A new list on every call, so callers may modify it, or iterate it while activities are
        // created or destroyed.
        return new ArrayList<>(activities);
    }

    /** 存活 Activity 数量 */
    public int getActivityCount() {
        return activities != null ? activities.size() : 0;
    }

    /** 移除前后台切换监听器 */
    public void removeListener(ForegroundListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    /** 查找指定类的所有存活 Activity */
    public List<Activity> getActivitiesOf(Class<?> clazz) {
        List<Activity> result = new ArrayList<>();
        for (Activity a : activities) {
            if (clazz.isInstance(a)) {
                result.add(a);
            }
        }
        return result;
    }

    /** 添加前后台切换监听器 */
    public void addListener(ForegroundListener listener) {
        // No null or duplicate check; a listener added twice is notified twice per change.
        listeners.add(listener);
    }

    /** 关闭所有 Activity */
    public void finishAll() {
        for (Activity a : activities) {
            a.finish();
        }
    }

    /** 查找指定类的第一个存活 Activity */
    public Activity getActivityOf(Class<?> clazz) {
        for (Activity a : activities) {
            if (clazz.isInstance(a)) {
                return a;
            }
        }
        return null;
    }

    /**
     * 注册 Activity 生命周期回调
     */
    public void register(Application application) {
        // Activities created before this call never enter the lists, and background stays true
        // until the next resume.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void notifyForegroundChanged(boolean background) {
        for (ForegroundListener l : listeners) {
            l.onForegroundChanged(background);
        }
    }

    /** 关闭除指定类以外的所有 Activity */
    public void finishAllExcept(Class exceptClazz) {
        for (Activity a : activities) {
            if (!exceptClazz.isInstance(a)) {
                a.finish();
            }
        }
    }

    /** 关闭所有 Activity 并退出应用 */
    public void exitApp() {
        for (Activity a : activities) {
            a.finish();
        }
        // System.exit terminates the process immediately after the finish requests above.
        System.exit(0);
    }

    /** 是否存在指定类的 Activity */
    public boolean hasActivityOf(Class<?> clazz) {
        for (Activity a : activities) {
            if (clazz.isInstance(a)) {
                return true;
            }
        }
        return false;
    }

    /** 是否存在指定类名的 Activity */
    public boolean hasActivityNamed(String className) {
        for (Activity a : activities) {
            // Matches the simple name only, so "MainActivity" matches a class of that name in any
            // package.
            if (a.getClass().getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** 超过 max 个同类 Activity 时，关闭多余的旧实例 */
    public static void finishExcess(Class<?> clazz, int max) {
        // The list is in creation order, so the oldest go first: with 5 instances and max 2,
        // indices 0 to 2 are finished and the 2 newest remain.
        List<Activity> list = getInstance().getActivitiesOf(clazz);
        if (list.size() > max) {
            for (int i = 0; i < list.size() - max; i++) {
                list.get(i).finish();
            }
        }
    }

    public interface ForegroundListener {
        /** background 为 true 表示应用进入后台 */
        void onForegroundChanged(boolean background);
    }
}
