/*
 * The same two-tab download screen as the top-level one, but limited to one course. The intent
 * supplies a courseId, which both DownloadChildFragment pages receive, and a type that picks the
 * starting tab. onCreate reads these extras before initViews, since the fragments and the initial
 * page depend on them. setupTabs then fills the tabs and selects the same index, and updateTitle
 * shows the course name. The "管理/完成" button toggles edit mode on the current page. Page switches
 * turn edit mode off, and the button is shown only when the page has file items.
 */
package com.lordevex.edu.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.widgetlibrary.base.FragmentTabPagerAdapter;
import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.main.DownloadChildFragment;
import com.lordevex.edu.ui.mine.adapter.TabAdapter;
import com.lordevex.edu.util.UserSession;

import java.util.ArrayList;

public class DownloadChildActivity extends CommonFragmentAty implements TabAdapter.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    public RecyclerView tabRecycler;
    public ViewPager pager;
    public TabAdapter tabAdapter;
    public FragmentTabPagerAdapter pagerAdapter;
    /**
     * Starting tab index from the "mType" extra, 0 (downloaded) when absent; it sets both the
     * pager page and the tab selection.
     */
    public int type;
    /**
     * May be null, in which case updateTitle shows the generic title; the same value goes to both
     * fragments.
     */
    public String courseId;

    public static void start(Context context, int type, String courseId) {
        Intent intent = new Intent(context, DownloadChildActivity.class);
        intent.putExtra("mType", type);
        intent.putExtra("courseId", courseId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfile);
        // Read before initViews because the fragments and the initial page are built from these
        // values.
        type = this.getIntent().getIntExtra("mType", 0);
        courseId = this.getIntent().getStringExtra("courseId");

        initViews();
        setupTabs();
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空 ViewPager 的适配器和监听器
        pager.setAdapter(null);
        pager.removeOnPageChangeListener(this);

        // 清空 TabAdapter 的监听器
        tabAdapter.setOnTabSelectedListener(null);
    }

    public final void updateTitle() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        // Falls back to "我的下载" for a missing course id; below, it does the same for a name that is
        // null, empty or the literal text "null".
        if (courseId == null || courseId.isEmpty()) {
            tvTitle.setText("我的下载");
            return;
        }
        // The lookup is keyed by the current user's id together with the course id.
        String courseName = DownloadRepository.getCourseName(this, UserSession.getUser().getId(), courseId);
        if (courseName == null || courseName.isEmpty() || "null".equals(courseName)) {
            tvTitle.setText("我的下载");
            return;
        }
        tvTitle.setText(courseName);
    }

    /**
     * Position 0 flips the completed page and 1 flips the downloading page. Any other index
     * changes nothing and shows "管理".
     */
    public final void toggleManage(DownloadChildFragment allFragment, DownloadChildFragment downloadingFragment, TextView manageTextView) {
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
        // The cast holds because initViews adds only DownloadChildFragment pages.
        DownloadChildFragment downloadFragment = (DownloadChildFragment) pagerAdapter.getItem(currentPosition);
        boolean isEditMode = downloadFragment.isEditMode();
        tv_manage.setText(isEditMode ? "完成" : "管理");
    }

    public void updateManageVisibility() {
        TextView tv_manage = findViewById(R.id.tv_manage);
        int currentPosition = pager.getCurrentItem();
        DownloadChildFragment downloadFragment = (DownloadChildFragment) pagerAdapter.getItem(currentPosition);
        // The button is shown only when the current page has file items, and is hidden otherwise.
        if (downloadFragment.hasFileItems()) {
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
     * Runs alongside the anonymous listener from initViews. This one syncs the tab bar and turns
     * off edit mode on the newly selected page; the other updates the button's visibility.
     */
    @Override
    public void onPageSelected(int position) {
        if (tabAdapter == null) {
            return;
        }
        // 将页位置与MD的标签栏位置同步
        tabAdapter.setSelectedPosition(position);
        TextView tv_manage = findViewById(R.id.tv_manage);

        DownloadChildFragment downloadFragment = (DownloadChildFragment) pagerAdapter.getItem(position);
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

    public void setupTabs() {
        tabAdapter.addItem("已下载");
        tabAdapter.addItem("下载中");

        tabAdapter.setOnTabSelectedListener(this);
        // Matches the tab bar to the page chosen by setCurrentItem(type) in initViews, because no
        // page listener was attached when that jump happened.
        tabAdapter.setSelectedPosition(type);
    }

    public void initViews() {
        tabRecycler = findViewById(R.id.rv_home_tab);
        pager = findViewById(R.id.vp_home_pager);

        ArrayList<Fragment> pages = new ArrayList<>();
        // Both pages receive the same courseId and differ only in their type constant.
        DownloadChildFragment allFragment = DownloadChildFragment.newInstance(DownloadChildFragment.TYPE_COMPLETED, courseId);
        DownloadChildFragment downloadingFragment = DownloadChildFragment.newInstance(DownloadChildFragment.TYPE_DOWNLOADING, courseId);
        //添加 页
        pages.add(allFragment);
        pages.add(downloadingFragment);
        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), pages);
        //ViewPager与ViewPager的适配器关联
        pager.setAdapter(pagerAdapter);
        // Called before the listeners are added, so the initial jump fires neither of them;
        // tabAdapter does not exist yet at this point in any case.
        pager.setCurrentItem(type);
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


        // 初始化tabAdapter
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
            // Back turns off edit mode on the first page found in it, completed before
            // downloading, and then always closes.
            if (allFragment.isEditMode()) {
                allFragment.setEditMode(false);
            } else if (downloadingFragment.isEditMode()) {
                downloadingFragment.setEditMode(false);
            }
            finish();
        });
    }


}
