/*
 * Hosts exactly one fragment whose class name arrives in the launching Intent's extras.
 * BaseFragmentActivity.onCreate sets the aty_common layout and then calls loadFragmentFromIntent.
 * That method creates the class by reflection and adds it to frmFragmentContainer, passing the
 * remaining extras as its arguments. getDisplayName reports the hosted fragment's simple name once
 * it exists.
 */
package com.cy.widgetlibrary.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.R;

/**
 * 单一fragment的activity容器
 */
public class AtyFragmentContainer extends BaseFragmentActivity {
    /**
     * Extras key for the fully qualified fragment class name; the launch helpers in BaseFragment
     * and CommonFragmentAty write it, and both host activities read it.
     */
    public static String EXTRA_FRAGMENT_CLASS_NAME = "target_fragment_class_name";
    protected Fragment fragment;
    protected String fragmentClassName;

    @Override
    public int getContainerId() {
        return R.id.frmFragmentContainer;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_common;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected String getDisplayName() {
        if(this.fragment != null) {
            return this.fragment.getClass().getSimpleName();
        }
        else {
            return AtyFragmentContainer.class.getSimpleName();
        }
    }

    @Override
    protected void loadFragmentFromIntent() {
        //intent,用于获取传入该activity的bundle
        Intent intent = getIntent();
        if (null != intent) {
            Bundle argsBundle = intent.getExtras();
            if (null != argsBundle) {
                //根据传入的参数类名
                fragmentClassName = argsBundle.getString(EXTRA_FRAGMENT_CLASS_NAME);
                try {
                    //根据类路径反射得到fragment类，并创建
                    fragment = (Fragment)Class.forName(fragmentClassName).newInstance();
                    argsBundle.remove(EXTRA_FRAGMENT_CLASS_NAME);         //移除传入参数的类名
                    // When the class name was the only extra, null is passed so addFragment leaves
                    // the fragment's arguments unset.
                    if (argsBundle.isEmpty()) {
                        addFragment(fragment,null);
                    }
                    else {
                        addFragment(fragment,argsBundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
