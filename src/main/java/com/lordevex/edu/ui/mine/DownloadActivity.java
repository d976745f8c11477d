/*
 * Hosts two download lists, "已下载" and "下载中", as ViewPager pages under a RecyclerView tab bar, and
 * keeps tab and page in step both ways. initViews builds the two DownloadFragment pages, the pager
 * adapter and the TabAdapter; setupTabs then fills the tabs, so it must run after initViews. A
 * single "管理/完成" text button toggles edit mode on the current page. Switching pages turns edit
 * mode off on the new page and shows or hides the button depending on whether that page has data.
 * onDestroy detaches the pager adapter and the listeners.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.widgetlibrary.base.FragmentTabPagerAdapter;
import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.main.DownloadFragment;
import com.lordevex.edu.ui.mine.adapter.TabAdapter;

import java.util.ArrayList;

public class DownloadActivity extends CommonFragmentAty implements TabAdapter.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * 标签栏控件
     */
    public RecyclerView tabRecycler;
    /**
     * 滑动效果为ViewPager
     */
    public ViewPager pager;
    /**
     * ViewPager的适配器
     */
    public FragmentTabPagerAdapter pagerAdapter;
    /**
     * Created in initViews and null until then, which onPageSelected checks for.
     */
    public TabAdapter tabAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        //如果传入的上下文实例不是Activity
        if (!(context instanceof Activity)) {
            //则为Intent添加FLAG_ACTIVITY_NEW_TASK标志，代表Activity将在一个新任务中启动
            //正常情况下Activity是在其调用者的任务栈中启动的，添加此标志可以让Activity在新的任务栈中启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myfile);

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#FFFFFF"));

        // initViews creates tabAdapter, which setupTabs uses, so these two calls must stay in this
        // order.
        initViews();

        setupTabs();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清空 ViewPager 的适配器和页面切换监听器
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(this);

        // 清空 TabAdapter 的监听器
        tabAdapter.setOnTabSelectedListener(null);

    }

    /**
     * The fragments are passed in, so the manage click acts on the same instances the pager shows.
     * Position 0 flips the downloaded page and 1 flips the downloading page. Any other index
     * changes nothing and shows "管理"; the label reads "完成" only while edit mode is on.
     */
    public final void toggleManage(DownloadFragment allFragment, DownloadFragment downloadingFragment, TextView manageTextView) {
        boolean isEditMode = false; // 默认退出编辑模式
        int position = pager.getCurrentItem();   //tab 的选项索引
        switch (position) {
            case 0:
                isEditMode = !allFragment.isEditMode();
                allFragment.setEditMode(isEditMode);
                break;

            case 1:
                isEditMode = !downloadingFragment.isEditMode();
                downloadingFragment.setEditMode(isEditMode);
                break;

            default:
                // 默认情况，确保退出所有编辑模式
                isEditMode = false;
                break;
        }

        // 更新按钮文本
        manageTextView.setText(isEditMode ? "完成" : "管理");

    }

    public void updateManageText() {
        TextView tv_manage = findViewById(R.id.tv_manage);
        int currentPosition = pager.getCurrentItem();
        // The cast holds because initViews adds only DownloadFragment pages.
        DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(currentPosition);
        boolean isEditMode = downloadFragment.isEditMode();
        tv_manage.setText(isEditMode ? "完成" : "管理");
    }

    public void updateManageVisibility() {
        TextView tv_manage = findViewById(R.id.tv_manage);
        int currentPosition = pager.getCurrentItem();
        DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(currentPosition);
        // With no data the button is hidden, not left showing "管理".
        if (downloadFragment.hasData()) {
            tv_manage.setVisibility(View.VISIBLE);
            updateManageText();
        } else {
            tv_manage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * This method and the anonymous listener in initViews both receive page selections. This one
     * syncs the tab and turns off edit mode on the newly selected page; the other refreshes the
     * button's visibility.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabAdapter == null) {
            return;
        }
        // 将页位置与MD的标签栏位置同步
        tabAdapter.setSelectedPosition(position);
        TextView tv_manage = findViewById(R.id.tv_manage);

        DownloadFragment downloadFragment = (DownloadFragment) pagerAdapter.getItem(position);
        downloadFragment.setEditMode(false);
        tv_manage.setText("管理");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moving the pager fires onPageSelected when the page actually changes, which resets edit mode
     * and the button text.
     */
    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // 将MD的标签栏位置与页位置同步
        pager.setCurrentItem(position);
        return true;
    }

    /**
     * Tab order must match the page order built in initViews: index 0 is downloaded and index 1 is
     * downloading.
     */
    public void setupTabs() {
        tabAdapter.addItem("已下载");
        tabAdapter.addItem("下载中");

        tabAdapter.setOnTabSelectedListener(this);
    }

    public void initViews() {
        tabRecycler = findViewById(R.id.rv_home_tab);
        pager = findViewById(R.id.vp_home_pager);

        ArrayList<Fragment> pages = new ArrayList<>();
        // Held in final locals so the manage and back click handlers act on these exact instances.
        final DownloadFragment allFragment = DownloadFragment.newInstance(DownloadFragment.TYPE_DOWNLOADED);
        final DownloadFragment downloadingFragment = DownloadFragment.newInstance(DownloadFragment.TYPE_DOWNLOADING);
        //添加 页
        pages.add(allFragment);
        pages.add(downloadingFragment);
        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), pages);
        //ViewPager与ViewPager的适配器关联
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // 为ViewPager添加页面变化监听器
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面滚动事件
            }

            @Override
            public void onPageSelected(int position) {
                // 页面选中事件
                updateManageVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滚动状态改变事件
            }
        });

        // 初始化tabRecycler和tabAdapter
        tabAdapter = new TabAdapter(context);
        tabRecycler.setAdapter(tabAdapter);
        final TextView manageTextView = findViewById(R.id.tv_manage);
        manageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleManage(allFragment, downloadingFragment, manageTextView);
            }
        });

        // 返回按钮的点击事件
        findViewById(R.id.ivBack).setOnClickListener(v -> {
            // Back first turns off edit mode on whichever page has it on, checking the downloaded
            // page first, and then closes the activity in every case.
            if (allFragment.isEditMode()) {
                allFragment.setEditMode(false);
            } else if (downloadingFragment.isEditMode()) {
                downloadingFragment.setEditMode(false);
            }
            finish();
        });
    }


}
