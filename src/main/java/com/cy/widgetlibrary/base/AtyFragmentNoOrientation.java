/*
 * Works like the container activity: it reads the class name from the shared
 * EXTRA_FRAGMENT_CLASS_NAME key, creates the fragment by reflection and adds it to
 * frmFragmentContainer during onCreate. The startFragmentNoOrientation helpers in BaseFragment and
 * CommonFragmentAty launch this activity rather than AtyFragmentContainer. Its override of
 * onConfigurationChanged only forwards to the superclass.
 */
package com.cy.widgetlibrary.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.R;

public class AtyFragmentNoOrientation extends BaseFragmentActivity {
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
        if(fragment != null) {
            return fragment.getClass().getSimpleName();
        }
        else {
            return AtyFragmentNoOrientation.class.getSimpleName();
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
                fragmentClassName = argsBundle.getString(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME);
                try {
                    //根据类路径反射得到fragment类，并创建
                    fragment = (Fragment) Class.forName(fragmentClassName).newInstance();
                    argsBundle.remove(AtyFragmentContainer.EXTRA_FRAGMENT_CLASS_NAME);         //移除传入参数的类名
                    // An empty bundle means the class name was the only extra, so the fragment
                    // gets no arguments.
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

    /**
     * Android calls this only for configuration changes the activity declares it handles itself;
     * the override just forwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
