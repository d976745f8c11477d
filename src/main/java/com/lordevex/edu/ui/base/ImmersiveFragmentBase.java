/*
 * Fragment base that can place the subclass layout below a status-bar spacer. When translucent
 * bars are supported and isImmersive is true, getLayoutId hands the base class a wrapper layout,
 * and initViews sizes the spacer and adds the subclass layout to it. Otherwise the subclass layout
 * is used directly. The overrides are final, so subclasses only supply getLayoutResId and may
 * switch off isImmersive.
 */
package com.lordevex.edu.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cy.widgetlibrary.base.BaseFragment;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.zalvarel.lordevex.R;

public abstract class ImmersiveFragmentBase extends BaseFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected final void initViews(View baseView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This must match the condition in getLayoutId. Otherwise statusbar_holder is absent from
        // baseView and findViewById returns null.
        if (StatusBarUtils.isTranslucentSupported() && this.isImmersive()) {

            View statusHolder = baseView.findViewById(R.id.statusbar_holder);
            ViewGroup.LayoutParams layoutParams = statusHolder.getLayoutParams();
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this.activity);
            // If there are no layout params or the height is zero, the spacer is hidden and the
            // content starts at the top.
            if (layoutParams != null && statusBarHeight > 0) {
                layoutParams.height = statusBarHeight;
                statusHolder.setLayoutParams(layoutParams);
                statusHolder.setVisibility(View.VISIBLE);
            } else {
                statusHolder.setVisibility(View.GONE);
            }
            // The layout is inflated with a null parent, so its root layout params from XML are
            // dropped and addView applies the wrapper's defaults. baseView must be a ViewGroup for
            // the cast to work.
            View contentView = inflater.inflate(this.getLayoutResId(), null);
            ((ViewGroup) baseView).addView(contentView);
        }
    }

    @Override
    protected final int getLayoutId() {
        if (StatusBarUtils.isTranslucentSupported() && this.isImmersive()) {
            return R.layout.fragment_immersive_base;
        }
        return getLayoutResId();
    }

    /**
     * 是否按照沉浸式状态栏处理
     */
    protected boolean isImmersive() {
        return true;
    }

    /**
     * 该沉浸式布局中内容布局部分的id
     *
     * @return 该 layout 文件中上面会空一部分为即将放的内容布局
     */
    protected abstract int getLayoutResId();
}
