/*
 * Activity base that builds its screen in onCreate in a fixed order. First it removes the title
 * bar, and on KitKat and later makes the status bar translucent. Then come the superclass setup,
 * the subclass layout, the status bar tint and initView, and finally loadFragmentFromIntent, which
 * container subclasses use to attach their fragment. Key presses and window focus changes are
 * passed on to every BaseFragment the fragment manager holds.
 */
package com.cy.widgetlibrary.base;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.R;

import java.util.List;

/**
 *     desc   :  单一的activity容器，能动态加载fragment
 */
public abstract class BaseFragmentActivity extends CommonFragmentAty {
    public String simpleName = getClass().getSimpleName();

    /**
     * 获取子类布局id
     *
     */
    protected abstract int getLayoutId();

    /**
     * 获取该activity中各个fragment的容器的id
     * @return 该activity中各个fragment的容器
     */
    @Override
    public int getContainerId() {
        // Returning 0 makes CommonFragmentAty's add and replace helpers do nothing until a
        // subclass returns a real container id.
        return 0;
    }

    /**
     * 初始化子类view
     */
    protected abstract void initView();

    /**
     * 从intent中加载预关联的的fragment（容器activity覆盖此方法）
     */
    protected void loadFragmentFromIntent() {
    }

    /**
     * 设置界面的状态栏同化
     */
    private void applyStatusBarTint() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            ViewGroup contentView = findViewById(android.R.id.content);
            // Lets the first content child fit system windows so it is not drawn under the
            // translucent status bar; the bar is then tinted with status_bar_color.
            if (contentView != null && contentView.getChildCount() > 0
                    && contentView.getChildAt(0) != null) {
                contentView.getChildAt(0).setFitsSystemWindows(true);
            }

            StatusBarTintHelper statusHelper = new StatusBarTintHelper(this);
            // enable status bar tint
            statusHelper.setStatusBarTintEnabled(true);
            // set a custom status bar color
            statusHelper.setStatusBarTintResource(R.color.status_bar_color);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected String getDisplayName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // super.onCreate fills fragmentManager and the other cached fields that the later steps
        // and loadFragmentFromIntent use.
        super.onCreate(savedInstanceState);
        //初始化界面布局
        setContentView(getLayoutId());
        applyStatusBarTint();
        // initView runs before the fragment is loaded, so the subclass's views already exist when
        // the fragment is added.
        initView();
        //在initview中查找id,为其设置值。
        //进入fragment并托管各个fragment
        loadFragmentFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Hidden before super.onDestroy, while the focused view and its window are still around.
        hideSoftKeyboard();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments == null || fragments.size() == 0) {
            consumed = super.onKeyDown(keyCode, event);
            return consumed;
        }

        // Every BaseFragment is asked, even after one has consumed the key. An exception in one is
        // logged and the rest still run. Example: two fragments that return false and true give
        // consumed = true.
        for(int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if(fragment instanceof BaseFragment) {
                try {
                    boolean isInner = ((BaseFragment) fragment).onKeyDown(keyCode, event);
                    consumed = consumed || isInner;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The activity's default key handling runs only when no fragment consumed the key.
        if(!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Visits top-level fragments only; dispatchWindowFocusChanged carries the change into
        // their children.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.size() == 0) {
            return;
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment) {
                BaseFragment bf = (BaseFragment) fragment;
                bf.dispatchWindowFocusChanged(hasFocus);
            }
        }
    }
}
