/*
 * AppCompat activity base that caches itself, its inflater, resources and support fragment manager
 * in onCreate, and records a coarse lifecycle stage in state. It owns one LoadingDialog, created
 * on demand and dropped when hidden. Fragment add, replace and remove run in transactions
 * committed with state loss allowed. The launch helpers start AtyFragmentContainer or
 * AtyFragmentNoOrientation with the fragment class name in the intent extras. Other helpers set up
 * the status bar according to API level and show or hide the soft keyboard.
 */
package com.cy.widgetlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.cy.widgetlibrary.view.content.LoadingDialog;
import com.nd.base.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class CommonFragmentAty extends AppCompatActivity {
    /**
     * The same object as this, set in onCreate; the launch helpers use it as the Intent context,
     * so they need onCreate to have run.
     */
    protected CommonFragmentAty activity;
    /** activity的fragment管理*/
    public FragmentManager fragmentManager = null;
    protected LayoutInflater layoutInflater;
    protected Context context = null;
    protected Resources resources = null;
    /**
     * Changed only in onCreate, onResume, onStop and onDestroy. onPause leaves it alone, so a
     * paused activity still reads RESUME until onStop, and STARTED and PAUSE are never set here.
     */
    public AtyState state = AtyState.INIT;
    //加载框
    private LoadingDialog loadingView;

    public boolean isInDestroyState() {
        return state == AtyState.DESTORY;
    }

    public boolean isInResumeState() {
        return state == AtyState.RESUME;
    }

    public void showLoading(int msgResId) {
        // getString throws if the id does not exist; an empty string keeps the dialog's earlier
        // text.
        String msg = getString(msgResId);
        // Created on first use and reused until hideLoading drops it.
        if(null == loadingView){
            loadingView =  new LoadingDialog(this);
        }
        //提示文字为空时保留原有文字
        if(!TextUtils.isEmpty(msg)){
            loadingView.getMessageView().setText(msg);
        }
        loadingView.showDialog();
    }

    /**
     * 根据字符串显示加载框
     *
     */
    public void showLoading(String tip) {
        if(null == loadingView){
            loadingView =  new LoadingDialog(this);
        }
        // Null becomes an empty message, so unlike the resource variant this always overwrites the
        // text.
        if(null == tip){
            tip = "";
        }
        //设置提示文字
        loadingView.getMessageView().setText(tip);
        //显示
        loadingView.showDialog();
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        if (null != loadingView) {
            loadingView.dismissDialog();
            // After the reference is cleared, the next showLoading builds a new dialog.
            loadingView = null;
        }
    }

    /**
     * 获取该activity中各个fragment的父容器id
     *
     * @return 该activity中各个fragment的父容器id
     */
    public int getContainerId() {
        // Returning 0 makes every add and replace helper that relies on the container id return
        // without doing anything.
        return 0;
    }

    /**
     * 给子类的显示一个默认的加载框
     */
    public void showDefaultLoading() {
        showLoading("加载中，请稍候");
    }

    /**
     * 适配5.0
     */
    protected void setupStatusBar() {
        // On Lollipop and later the window becomes a transparent status bar with content laid out
        // beneath it; earlier versions fall back to the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            StatusBarUtils.setStatusBarLightMode(this, false);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    public static void setStatusBar(Activity activity, boolean light) {
        // Below KitKat nothing changes, and KitKat alone only adds the translucent flag. Lollipop
        // and later get a transparent bar with content laid out behind it. Dark icons come only on
        // Marshmallow and later with light true, so API 21 with light true still gets no light
        // flag.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View view = window.getDecorView();
                int option = 0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && light) {
                    option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                } else {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }

                view.setSystemUiVisibility(option);
                // setStatusBarColor has no effect unless the window draws the system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    //------------------------------Activity的生命周期，同时设置生命周期标志---------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarLightMode(this,false);

        // Assigned right after super.onCreate, so subclasses that call super first, as
        // BaseFragmentActivity does, find these fields filled before setContentView.
        activity = this;
        context = this;
        layoutInflater = this.getLayoutInflater();
        resources = context.getResources();
        fragmentManager = this.getSupportFragmentManager();
        state = AtyState.CREATED;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; isInDestroyState lets callbacks that arrive later skip their
        // work.
        state = AtyState.DESTORY;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = AtyState.RESUME;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = AtyState.STOP;
    }

    /**
     * 替换该activity的fragment
     *
     * @param toFragment   新的fragment
     */
    public void replaceFragment(Fragment toFragment) {
        // Uses getContainerId, which returns 0 here, so a subclass must override it for this call
        // to do anything.
        int containerId = getContainerId();
        this.replaceFragment(containerId, toFragment);
    }

    /**
     * 替换该activity的fragment并设置参数
     *
     * @param toFragment   新fragmnt
     * @param argsBundle   fragmnet参数
     */
    public void replaceFragment(Fragment toFragment, Bundle argsBundle) {
        int containerId = getContainerId();
        this.replaceFragment(containerId, toFragment, argsBundle);
    }

    /**
     * 添加该activity的fragment
     *
     * @param fragment    新的fragment
     */
    public void addFragment(Fragment fragment) {
        // Null args leave the fragment's existing arguments in place.
        this.addFragment(fragment, null);
    }

    /**
     * 添加该activity的fragment并设置参数
     *
     * @param fragment    新的fragment
     * @param args      fragment参数
     */
    public void addFragment(Fragment fragment, Bundle args) {
        int containerId = getContainerId();
        this.addFragment(containerId, fragment, args);
    }

    /**
     * 移除该activity的fragment
     */
    public void removeFragment(Fragment fragment) {
        // Null is ignored. The removal is committed with state loss allowed, so it still runs
        // after state is saved but may not survive a restore.
        if(fragment == null) {
            return;
        }

        FragmentTransaction fmtTransaction = fragmentManager.beginTransaction();
        fmtTransaction.remove(fragment);
        fmtTransaction.commitAllowingStateLoss();
    }

    /**
     * 根据父容器替换该activity的fragment
     *
     * @param targetContainerId 父容器id
     * @param toFragment 新的fragment
     */
    public void replaceFragment(int targetContainerId, Fragment toFragment) {
        this.replaceFragment(targetContainerId, toFragment, null);
    }

    /**
     * 替换该activity的fragment并设置参数
     *
     * @param containerId   父容器id
     * @param toFragment    新的fragment
     * @param argsBundle    fragment参数
     */
    public void replaceFragment(int containerId, Fragment toFragment, Bundle argsBundle) {
        // A zero container id or a null fragment is ignored, and arguments are applied only when
        // non-null, before the transaction begins.
        if(containerId == 0 || toFragment == null) {
            return;
        }

        if(argsBundle != null) {
            toFragment.setArguments(argsBundle);
        }

        //开启事务
        FragmentTransaction fmtTransaction = fragmentManager.beginTransaction();
        // Replace removes the fragments already in the container. No back-stack entry is added, so
        // BaseFragment.back finishes the activity rather than returning to them.
        fmtTransaction.replace(containerId, toFragment);
        fmtTransaction.commitAllowingStateLoss();
    }

    /**
     * 添加该activity的fragment并设置参数
     *
     * @param containerId 父容器id
     * @param fragment    新的fragment
     * @param args      fragment参数
     */
    public void addFragment(int containerId, Fragment fragment, Bundle args) {
        // Same guards as replaceFragment; the new fragment is placed over any existing ones in the
        // container, without a back-stack entry.
        if(containerId == 0 || fragment == null) {
            return;
        }

        if(args != null) {
            fragment.setArguments(args);
        }

        //开启事务
        FragmentTransaction fmtTransaction = fragmentManager.beginTransaction();
        fmtTransaction.add(containerId, fragment);
        fmtTransaction.commitAllowingStateLoss();
    }

    /**
     * 显示消息提示
     *
     * @param toastMsg  提示文字
     */
    public void showToast(String toastMsg) {
        ToastUtils.showCustomToast(toastMsg);
    }

    public <T extends View> T findView(int id) {
        return super.findViewById(id);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity
     *
     * @param cls        Fragment的类
     * @param argsBundle 新Fragment的参数
     */
    public void startFragment(Class<? extends Fragment> cls, Bundle argsBundle) {
        // -1 as flags means no intent flags, and no result is requested.
        startFragment(cls, argsBundle, -1);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity
     * （非横屏）
     *
     * @param cls        Fragment的类
     * @param argsBundle 新Fragment的参数
     */
    public void startFragmentNoOrientation(Class<? extends Fragment> cls, Bundle argsBundle) {
        if (null == cls) {
            return;
        }
        // Needs the activity cached in onCreate; the caller's bundle gets the class-name key added
        // in place.
        Intent intent = new Intent(activity, AtyFragmentNoOrientation.class);
        if (null == argsBundle) {
            argsBundle = new Bundle();
        }
        //将fragment的名称放进去
        argsBundle.putString(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, cls.getName());
        intent.putExtras(argsBundle);
        activity.startActivity(intent);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity
     *
     * @param cls        Fragment的类
     * @param argsBundle 新Fragment的参数
     * @param flags      打开界面的规则模式
     */
    protected void startFragment(Class<? extends Fragment> cls, Bundle argsBundle, int flags) {
        // A request code of -1 starts the activity without expecting a result.
        startFragment(cls, argsBundle, -1, flags);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls         Fragment的类
     * @param argsBundle  新Fragment的参数
     * @param requestCode 启动目标Activity需要的返回码
     * @param flag        打开界面的规则模式
     */
    public void startFragment(Class<? extends Fragment> cls,
                              Bundle argsBundle,
                              int requestCode,
                              int flag) {
        if (null == cls) {
            return;
        }
        Intent intent = new Intent(activity, AtyFragmentContainer.class);
        if (null == argsBundle) {
            argsBundle = new Bundle();
        }
        // -1 marks "no flags"; any other value replaces the intent's flags entirely instead of
        // adding to them.
        if (flag != -1) {
            intent.setFlags(flag);//根据不同模式启动页面
        }
        //将fragment的名称放进去
        argsBundle.putString(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, cls.getName());
        intent.putExtras(argsBundle);
        // Negative request codes start the activity without a result; zero or more use
        // startActivityForResult, so onActivityResult receives the code.
        if (requestCode < 0) {
            activity.startActivity(intent);
        }
        else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls Fragment的类
     */
    public void startFragment(Class<? extends Fragment> cls) {
        this.startFragment(cls, null);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls         Fragment的类
     * @param requestCode 启动目标Activity需要的返回码
     */
    protected void startFragment(Class<? extends Fragment> cls, int requestCode) {
        // Passes -1 as the flag, so the intent keeps its default flags.
        this.startFragment(cls, null, requestCode, -1);
    }

    /**
     * 延迟300毫秒切换软键盘的显示状态
     */
    public void showSoftKeyboard() {
        // Each call creates a new Timer thread that fires once after 300 ms and then cancels
        // itself. toggleSoftInput flips the current keyboard state, so calling this while the
        // keyboard is shown hides it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) CommonFragmentAty.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);

    }

    public void hideSoftKeyboard() {
        // Nothing happens without a focused view, because hiding the input needs that view's
        // window token.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken()
                    , 0);
        }
    }
}
