/*
 * Base for compound views: each constructor inflates getLayoutId into this RelativeLayout and then
 * calls initView. Both abstract methods therefore run from the superclass constructor, before the
 * subclass's field initializers, so they must not rely on subclass fields. findView searches the
 * inflated children.
 */
package com.cy.widgetlibrary.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseView extends RelativeLayout{

    public BaseView(Context context) {
        super(context);
        inflateLayout();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    /**
     * 子类初始化布局
     */
    protected abstract void initView();

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 加载布局
     */
    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this);
        initView();
    }

    public <T extends View> T findView(int viewId) {
        return findViewById(viewId);
    }

}
