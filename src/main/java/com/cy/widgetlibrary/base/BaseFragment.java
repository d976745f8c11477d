/*
 * Base for fragments hosted by a CommonFragmentAty. onCreateView inflates getLayoutId, caches the
 * host activity, inflater and resources, and runs the subclass's initViews. It can also wrap the
 * content together with an error view in a FrameLayout. onActivityCreated then takes the host's
 * fragment manager and calls initData, so initViews always runs before initData. Loading dialogs,
 * toasts and results are forwarded to the host activity. The startFragment helpers open a target
 * fragment by class name in a new container activity. Window focus changes are passed down through
 * nested child fragments.
 */
package com.cy.widgetlibrary.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cy.widgetlibrary.AppContextHolder;
import com.cy.widgetlibrary.R;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView only while the fragment is added. The cast requires a CommonFragmentAty
     * host, and showLoading, showToast, hideLoading and setResult dereference this field.
     */
    protected CommonFragmentAty activity = null;
    protected Resources resources = null;
    protected LayoutInflater layoutInflater = null;
    /**
     * Assigned in onActivityCreated; until then back() returns without doing anything.
     */
    protected FragmentManager fragmentManager = null;
    /**
     * The value -1 stands for both "no request code" and "no intent flags" in the startFragment
     * overloads.
     */
    protected static final int NO_REQUEST_CODE = -1;
    public String tag = getClass().getSimpleName();
    /**
     * The inflated layout before any error-view wrapping; findView searches only inside it.
     */
    protected View contentView = null;
    /**
     * Null unless needsErrorView led to createErrorView, or setStatusLayout inflated a view.
     */
    private View statusView;

    /**
     * True only while attached to an activity and not being removed or detached.
     */
    public boolean isActive(){
        return isAdded() && !isRemoving() && !isDetached();
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中（非横屏）
     *
     * @param cls Fragment的类
     * @param argsBundle 新Fragment的参数
     */
    protected void startFragmentNoOrientation(Class<? extends Fragment> cls, Bundle argsBundle) {
        if (null == cls) {
            return;
        }
        // activity is null until onCreateView runs, so call this only once the view exists. The
        // caller's bundle gets the class-name key added in place.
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
     * 设置当前Fragment的结果码
     *
     * @param resultCode 结果码
     */
    protected void setResultCode(int resultCode) {
        setResult(resultCode, null);
    }

    protected void back() {
        if(fragmentManager == null) {
            return;
        }

        // With an empty back stack there is nothing to pop, so the host activity is finished
        // instead.
        if(fragmentManager.getBackStackEntryCount() == 0) {
            if(activity != null) {
                activity.finish();
                return;
            }

        }

        //回退到上一个页面
        fragmentManager.popBackStack();
    }

    /*
     *显示加载提示view
     *
     * @param res 加载提示的字符串资源id
     */
    public void showLoading(int res) {
        // Resolves the text through AppContextHolder's context and then uses the host's string
        // variant.
        activity.showLoading(getResourceString(res));
    }

    /**
     * 当前页面显示正常内容
     */
    protected void showContent() {
        if (null != statusView) {
            statusView.setVisibility(View.INVISIBLE);
        }
        // contentView is assigned in onCreateView, so calling this earlier throws a
        // NullPointerException.
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 当前页面显示错误
     */
    protected void showError() {
        // Without a status view the content stays visible, so this does nothing unless an error or
        // status view exists.
        if (null != statusView) {
            statusView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 在子类中初始化页面布局
     *
     * @param contentView 该fragment内容view
     * @param inflater 转换器
     * @param container 容器控件
     * @param savedInstanceState 保存的数据
     */
    protected abstract void initViews(View contentView, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * Hook that dispatchWindowFocusChanged calls; empty by default.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void showDefaultLoading() {
        activity.showDefaultLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isAdded()) {
            // Relies on activity cached in onCreateView, which the framework runs before
            // onActivityCreated.
            fragmentManager = activity.getSupportFragmentManager();
            initData(savedInstanceState);
        }
    }

    /**
     * 在子类中初始化数据
     *
     * @param savedInstanceState
     */
    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not applied against the
        // container.
        contentView = inflater.inflate(getLayoutId(), null);
        // The empty listener makes the root consume taps so they do not fall through to views
        // beneath this fragment. AdapterView is skipped because its setOnClickListener throws.
        if(!(contentView instanceof AdapterView)) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // If the fragment is not added, these fields stay null and the helpers that use them fail
        // later.
        if(isAdded()) {
            layoutInflater = inflater;
            activity = (CommonFragmentAty) getActivity();
            resources = getResources();
        }


        initViews(contentView, inflater, container, savedInstanceState);
        // The status view is added first, so contentView is drawn above it inside the frag_base
        // FrameLayout, and visibility decides which one is seen. createErrorView needs the cached
        // layoutInflater.
        if(needsErrorView()) {
            statusView = createErrorView();
            // A null error view falls back to returning the bare content.
            if(null == statusView) {
                return contentView;
            }
            FrameLayout frmLayout = (FrameLayout)inflater.inflate(R.layout.frag_base,null);
            frmLayout.addView(statusView);
            frmLayout.addView(contentView);
            return frmLayout;
        }

        return contentView;
    }

    /**
     * Subclasses return true to have onCreateView wrap the content with an error view.
     */
    protected boolean needsErrorView() {
        return false;
    }


    /**
     * BaseFragmentActivity.onKeyDown calls this on every BaseFragment; return true to mark the key
     * as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs this fragment's hook, then recurses into each BaseFragment child, so focus changes
     * reach fragments at any nesting depth.
     */
    void dispatchWindowFocusChanged(boolean hasFocus) {
        onWindowFocusChanged(hasFocus);

        FragmentManager childFm = getChildFragmentManager();
        if (childFm == null) {
            return;
        }
        List<Fragment> fragmentList = childFm.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            return;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment == this || !(fragment instanceof BaseFragment)) {
                continue;
            }
            BaseFragment bf = (BaseFragment) fragment;
            bf.dispatchWindowFocusChanged(hasFocus);
        }

    }

    /**
     * 隐藏加载提示view
     */
    public void hideLoading() {
        activity.hideLoading();
    }

    /**
     * 根据布局id创建该fragment的状态布局
     *
     * @param layoutId
     */
    protected void setStatusLayout(int layoutId) {
        // Needs layoutInflater and contentView from onCreateView. It replaces the statusView
        // reference, makes that view visible and hides contentView.
        statusView = layoutInflater.inflate(layoutId, null);
        if (null != statusView) {
            statusView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 该fragmnet的内容视图id，用于返回继承自basefragmnet中的实现
     *
     * @return 内容视图id
     */
    protected abstract int getLayoutId();

    /**
     * 设置fragment参数
     *
     * @param argsBundle
     *            Fragment参数
     * @return 返回一个fragment
     */
    protected BaseFragment withArguments(Bundle argsBundle) {
        // A null bundle leaves any existing arguments untouched; returning this lets the call be
        // chained after construction.
        if (null == argsBundle) {
            return this;
        }

        setArguments(argsBundle);
        return this;
    }


    /**
     * 查找控件
     */
    public <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    protected void showToast(String msg) {
        activity.showToast(msg);
    }

    /**
     * Passes NO_REQUEST_CODE as the flag, so the target starts with no intent flags and no result
     * is requested.
     */
    public void startFragment(Class<? extends Fragment> cls, Bundle bundle) {
        startFragment(cls, bundle, NO_REQUEST_CODE);
    }

    /**
     * Also assigns statusView; it needs layoutInflater, which is set only when onCreateView ran
     * while the fragment was added.
     */
    protected View createErrorView() {
        statusView = layoutInflater.inflate(R.layout.view_error_simple,null);
        return statusView;
    }

    /**
     * The third argument is intent flags, not a request code; no result is requested.
     */
    public void startFragment(Class<? extends Fragment> cls, Bundle bundle, int flag) {
        startFragment(cls, bundle, NO_REQUEST_CODE, flag);
    }

    public String getResourceString(int resId) {
        // Looks the string up through AppContextHolder rather than the host activity.
        Context context = AppContextHolder.getContext();
        return context.getResources().getString(resId);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls Fragment的类
     * @param argsBundle 新Fragment的参数
     * @param requestCode 启动目标Activity需要的返回码
     * @param mode 打开界面的规则模式
     */
    protected void startFragment(Class<? extends Fragment> cls, Bundle argsBundle, int requestCode, int mode) {
        if (null == cls) {
            return;
        }

        Intent intent = new Intent(activity, AtyFragmentContainer.class);
        if (null == argsBundle) {
            argsBundle = new Bundle();
        }

        // NO_REQUEST_CODE (-1) also means "no flags"; any other value replaces the intent's flags.
        if (mode != NO_REQUEST_CODE) {
            intent.setFlags(mode);//根据不同模式启动页面
        }

        //将fragment的名称放进去
        argsBundle.putString(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME, cls.getName());
        intent.putExtras(argsBundle);
        // Negative codes start the activity without a result. Otherwise the fragment's own
        // startActivityForResult is used, so the result arrives in this fragment's
        // onActivityResult.
        if (requestCode < 0) {
            startActivity(intent);
        }
        else {
            this.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls Fragment的类
     */
    protected void startFragment(Class<? extends Fragment> cls) {
        this.startFragment(cls, null);
    }

    /**
     * 根据Class名启动新的Fragment，新的Fragment在新的Activity中
     *
     * @param cls Fragment的类
     * @param requestCode 启动目标Activity需要的返回码
     */
    protected void startFragment(Class<? extends Fragment> cls, int requestCode) {
        // Passes NO_REQUEST_CODE as the mode, so no intent flags are set.
        this.startFragment(cls, null, requestCode, NO_REQUEST_CODE);
    }

    /**
     * Sets the host activity's result, which is delivered when that activity finishes; null data
     * uses the code-only form.
     */
    protected void setResult(int resultCode, Intent data) {
        if (null == data) {
            activity.setResult(resultCode);
        }
        else {
            activity.setResult(resultCode, data);
        }
    }

    public void showLoading(String tip) {
        activity.showLoading(tip);
    }
}
