/*
 * Shows one user's download records as a list of lesson-grouped file rows, filtered to either
 * completed or in-progress downloads and optionally to one course. initViews reads the records
 * through loadSections and hands the sections list and selectedPositions to the adapter. It then
 * wires up taps, pull-to-refresh, the selection panel and EventBus, while refreshData and
 * loadMoreData rebuild the list from the repository. Outside edit mode a file tap opens a
 * completed file or passes the file to toggleDownload, which pauses or starts it through
 * DownloadManager and records the new status in DownloadRepository. In edit mode taps mark
 * positions, and deleteSelectedFiles removes their records and local files, then drops lesson
 * headers left without files. Progress events delivered on the main thread either redraw one row
 * or reload the whole list once a download completes.
 */
package com.lordevex.edu.main;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.lordevex.edu.download.DownloadManager;
import com.lordevex.edu.download.DownloadProgressEvent;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.net.bean.MySection;
import com.lordevex.edu.ui.mine.DownloadChildActivity;
import com.lordevex.edu.ui.mine.adapter.FileSectionAdapter;
import com.lordevex.edu.ui.mine.adapter.OnSelectionChangeListener;
import com.lordevex.edu.util.ShareHelper;
import com.lordevex.edu.util.UserSession;
import com.lordevex.edu.views.CustomHorizontalBubbleAttachPopup;

import com.nd.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.dialog.CustomDialog;

/**
 * 下载列表Fragment
 * 支持：
 * - 下拉刷新、上拉加载更多（最多加载3次）
 * - 编辑模式，支持全选、删除选中项（删除前弹出确认框）
 * - 点击切换下载状态（下载中可暂停，暂停后可继续下载）
 * - 编辑模式下点击仅切换选中状态
 * - 按课时分组显示，点击已完成的文件可打开
 */
public class DownloadChildFragment extends BaseFragment implements OnSelectionChangeListener {

    /**
     * Bundle argument keys written by both newInstance overloads and read back in onCreate.
     */
    public static final String TYPE_KEY = "type";
    public static final String COURSE_ID_KEY = "courseId";

    /**
     * Interleaved header and file rows in display order; the adapter is built on this list, and
     * refreshData and loadMoreData replace it with a freshly loaded one.
     */
    public List<MySection> sections = new ArrayList<>();
    public FileSectionAdapter adapter;

    public SmartRefreshLayout refreshLayout;
    public View selectionPanel;
    public CheckBox selectAllBox;
    public Button deleteButton;

    /**
     * Read through isEditMode by the row click handler to choose between toggling selection and
     * acting on the file; changed only through setEditMode.
     */
    public boolean editMode = false;
    // 稀疏布尔数组，用于存储选中的项
    public SparseBooleanArray selectedPositions = new SparseBooleanArray();

    /**
     * Values of type; any value other than 0 loads the downloading list in loadSections and gets
     * the downloading empty-state text.
     */
    public static final int TYPE_COMPLETED = 0;    // 已完成
    public static final int TYPE_DOWNLOADING = 1; // 下载中

    /** 列表类型：已完成 / 下载中 */
    public int type;

    public String courseId;

    // 加载更多相关
    public int loadCount = 0;
    public final int PAGE_SIZE = 30;
    /**
     * Cleared by loadMoreData after its third load and set again by refreshData; while false, a
     * pull-up only ends in the no-more-data state.
     */
    public boolean hasMore = true;

    public RecyclerView recyclerView;
    public Handler handler = new Handler();
    public Runnable pendingTask;

    /** 下载中任务映射：resourcesId -> FileModel */
    public Map<Integer, FileModel> downloadingFiles = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.frag_comm_rev;
    }

    /**
     * 创建下载列表实例
     * @param type 列表类型 (0=已完成, 1=下载中)
     * @return DownloadChildFragment 实例
     */
    public static DownloadChildFragment newInstance(int type) {
        // The type travels in the fragment arguments rather than a constructor, so the framework
        // can recreate the fragment with the same type.
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        DownloadChildFragment fragment = new DownloadChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建带课程ID过滤的下载列表实例
     * @param type 列表类型 (0=已完成, 1=下载中)
     * @param courseId 课程ID
     * @return DownloadChildFragment 实例
     */
    public static DownloadChildFragment newInstance(int type, String courseId) {
        // courseId is passed on to the repository queries in loadSections to limit the list to one
        // course.
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        args.putString(COURSE_ID_KEY, courseId);
        DownloadChildFragment fragment = new DownloadChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Fragment生命周期：初始化参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 (the completed list) and courseId stays null; the
        // one-argument newInstance also leaves courseId null, since getString returns null for a
        // missing key.
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE_KEY);
            courseId = getArguments().getString(COURSE_ID_KEY);
        }
    }

    /**
     * Fragment生命周期：初始化UI组件和数据
     */
    @Override
    public void initViews(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载数据
        sections = loadSections();

        recyclerView = findView(R.id.rv_list);
        // sections must be loaded first, because the adapter is constructed on that list and on
        // selectedPositions.
        adapter = new FileSectionAdapter(R.layout.item_data_file, R.layout.def_section_head, sections, selectedPositions);
        // 配置空布局视图
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, (ViewGroup) recyclerView.getParent(), false);
        TextView tvEmpty = emptyView.findViewById(R.id.tvEmpty);

        // 根据列表类型设置空状态文字
        String emptyText;
        // The message depends only on type, so it is set once here rather than on each reload.
        if (type == TYPE_COMPLETED) {
            emptyText = "暂无下载内容";
        } else {
            emptyText = "暂无下载中内容";
        }
        tvEmpty.setText(emptyText);
        // 设置空布局
        adapter.setEmptyView(emptyView);
        // 显示空布局
        adapter.setUseEmpty(true);

        // 设置选中状态变化监听
        adapter.setOnSelectionChangeListener(this);

        // 设置文件项点击监听器
        adapter.setOnFileClickListener(new FileSectionAdapter.OnFileClickListener() {
            // Whatever the edit mode, this callback goes straight to toggleDownload.
            @Override
            public void onFileClick(int position, FileModel file) {
                // 切换下载状态
                toggleDownload(file);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.fl_content){
                    // Fires only when the tapped view itself has the id fl_content, and just shows
                    // the position as a toast.
                    ToastUtils.show("onItemClick" + position);
                }
            }
        });

        // Child views are routed by id: the tip icon opens a bubble popup, and the content area
        // handles selection or file actions.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.img_tip) {
                    // The bubble is anchored to the tapped icon, shifted 10 dp sideways, drawn
                    // without a shadow backdrop and destroyed on dismiss, so each tap builds a new
                    // one.
                    XPopup.Builder builder = new XPopup.Builder(getContext());

                    CustomHorizontalBubbleAttachPopup customHorizontalBubbleAttachPopup = new CustomHorizontalBubbleAttachPopup(getContext());


                    builder.isDestroyOnDismiss(true).atView(view)
                            .isViewMode(true)
                            .offsetX(XPopupUtils.dp2px(getContext(), 10.0F))
                            .hasShadowBg(false)
                            .asCustom(customHorizontalBubbleAttachPopup)
                            .show();
                } else if (view.getId() == R.id.fl_content) {
                    // Edit mode turns a row tap into a selection toggle; positions index sections
                    // directly, so header rows count as positions too.
                    if (isEditMode()) {
                        // 编辑模式：切换选定状态
                        boolean selected = selectedPositions.get(position, false);
                        // Flips the stored flag for this one position and redraws only that row.
                        selectedPositions.put(position, !selected);
                        adapter.notifyItemChanged(position);
                        // 更新全选复选框状态
                        selectAllBox.setChecked(getSelectedCount() == sections.size() && sections.size() > 0);
                        // The box was just set by comparing with the row count including headers;
                        // onSelectionChanged, called right after, sets it again against file rows
                        // only, so its result is what shows.
                        updateDeleteButton();
                        // 触发选定状态变化监听器
                        onSelectionChanged(getSelectedCount());
                    } else {
                        // 非编辑模式：处理各种状态
                        MySection section = sections.get(position);
                        // Header rows carry a lesson name, not a FileModel, so the cast below is
                        // reached only for file rows.
                        if (section.isHeader()) {
                            return;
                        }

                        FileModel file = (FileModel) section.getObject();
                        // Status 3 opens the file when its local path is set and exists on disk;
                        // every other status goes to toggleDownload, which acts only on 0, 2, 4
                        // and 5.
                        int status = file.getStatus();

                        // 根据文件状态处理不同操作
                        if (status == 3) {
                            // 已完成状态：打开文件
                            String localPath = file.getLocalPath();
                            if (localPath != null && !localPath.isEmpty()) {
                                File localFile = new File(localPath);
                                // A missing path and a missing file both end in a toast, with no
                                // change to the record.
                                if (localFile.exists()) {
                                    // 直接打开文件
                                    ShareHelper.openFile(activity, file, new ShareHelper.OpenCallback());
                                } else {
                                    ToastUtils.show("文件不存在");
                                }
                            } else {
                                ToastUtils.show("文件路径为空");
                            }
                        } else if (status != 2 && status != 4) {
                            // 其他状态：切换下载状态
                            toggleDownload(file);
                        } else {
                            // 下载中或暂停状态：切换下载状态
                            toggleDownload(file);
                        }
                    }
                }

            }
        });
        recyclerView.setAdapter(adapter);


        // 初始化下拉刷新控件
        refreshLayout = findView(R.id.refreshLayout);
        // The header and footer give the pull-down refresh and pull-up load-more gestures their
        // indicators; both listeners rebuild the list from the repository.
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreData();
            }
        });

        // 初始化选中面板
        selectionPanel = findView(R.id.selection_panel);
        selectAllBox = findView(R.id.cb_select_all);
        // setEditMode, updateDeleteButton and onSelectionChanged use these views without null
        // checks, so they need initViews to have run.
        deleteButton = findView(R.id.btn_delete);

        // 设置全选复选框监听器
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only on user taps, not when code calls selectAllBox.setChecked, for example
                // from onSelectionChanged after one row is unticked.
                setAllSelected(selectAllBox.isChecked());
            }
        });

        // 设置删除按钮监听器：点击删除按钮时弹出确认框
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击删除按钮时弹出确认对话框
                new CustomDialog.Builder(activity)
                        .setMessage("是否确定删除所选内容？")
                        .setTitle("提示")
                        .setPositiveButton("删除", (dialog, which) -> {
                            // Deletion happens only after the user confirms; the cancel button
                            // just closes the dialog.
                            deleteSelectedFiles();
                            dialog.dismiss();
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .showCustom(R.layout.token_timeout_dialog, dialogView -> {

                        })
                        .setOnDismissListener(dialog -> {

                        })
                ;

            }
        });

        // 注册EventBus监听下载进度事件
        EventBus.getDefault().register(this);

        // 设置 DownloadChildActivity 的编辑按钮可见性
        if (activity instanceof DownloadChildActivity) {
            ((DownloadChildActivity) activity).updateManageVisibility();
        }
    }

    /**
     * 公开方法：设置全选/取消全选
     */
    public void setAllSelected(boolean selected) {
        // Does nothing until initViews has created the adapter.
        if (adapter != null) {
            // The adapter updates its own selection first, and the box is then synced to match.
            adapter.setAllSelected(selected);
            // setChecked does not fire the box's click listener, so a call coming from it does
            // not loop.
            selectAllBox.setChecked(selected);
        }
    }

    /**
     * 进入/退出编辑模式
     */
    public void setEditMode(boolean enable) {
        // Requires initViews to have run, since the adapter, panel, box and refresh layout are
        // used without null checks.
        editMode = enable;
        adapter.setEditMode(editMode);

        // 如果取消编辑模式，需要清空所有选中项
        if (!enable) {
            // Leaving edit mode drops every mark so the next session starts empty; entering keeps
            // whatever is already stored.
            selectedPositions.clear();
        }

        // 显示或隐藏选中面板
        if (enable) {
            selectionPanel.setVisibility(View.VISIBLE);
            updateDeleteButton();

            // 进入编辑模式时，禁用SmartRefreshLayout的刷新功能
            refreshLayout.setEnableRefresh(false);
            // With both gestures off, the list cannot be reloaded underneath the marked positions
            // while editing.
            refreshLayout.setEnableLoadMore(false);
        } else {
            selectionPanel.setVisibility(View.GONE);
            // 退出编辑模式时，重置全选复选框状态
            selectAllBox.setChecked(false);

            // 退出编辑模式时，重新启用下拉刷新功能
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);

            if (activity instanceof DownloadChildActivity) {
                ((DownloadChildActivity) activity).updateManageText();
            }
        }

        // A full redraw, so every row picks up the adapter's new edit-mode state.
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新删除按钮状态
     * 根据当前选中项数量更新删除按钮的文本和可用性
     */
    public final void updateDeleteButton() {
        int count = getSelectedCount();
        // For example, two selected rows give the label 删除(2) and an enabled, opaque button; zero
        // gives 删除(0), disabled at half opacity.
        deleteButton.setText("删除(" + count + ")");
        // 根据选中项数量设置按钮可用性
        if (count > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1.0f);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
        }
    }

    /**
     * 获取选中项数量
     */
    public int getSelectedCount() {
        // Counts come from the adapter; before initViews creates it, the count is 0.
        return adapter != null ? adapter.getSelectedCount() : 0;
    }

    /**
     * 是否处于编辑模式
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 选定状态变化监听器实现
     * 当选定项变化时更新全选复选框状态和删除按钮
     */
    @Override
    public void onSelectionChanged(int selectedCount) {
        // 更新全选复选框状态
        int totalFiles = 0;
        // Counts only file rows, so a list of one header and two files is fully selected at 2.
        for (MySection section : sections) {
            if (!section.isHeader()) {
                totalFiles++;
            }
        }
        // An empty selection never ticks the box, even on a list without files.
        selectAllBox.setChecked(selectedCount == totalFiles && selectedCount > 0);

        // 更新删除按钮
        updateDeleteButton();
    }

    /**
     * Fragment销毁时注销EventBus
     */
    @Override
    public void onDestroy() {
        // Pairs with the EventBus register call in initViews.
        super.onDestroy();
        // 注销EventBus监听
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus事件处理方法
     * 处理下载进度事件，更新UI显示
     * @param event 下载进度事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileDownloadProgressEvent(DownloadProgressEvent event) {
        // Status and progress are written onto the event's FileModel before deciding how to
        // redraw.
        FileModel file = event.getModel();
        int progress = event.getProgress();
        int status = event.getStatus();

        // 更新文件状态
        file.setStatus(status);
        // 更新下载进度
        if (progress >= 0) {
            // A negative progress leaves the stored progress string as it was, so an event can
            // change the status alone.
            file.setDownloadProgress(String.valueOf(progress));
        }

        // 如果状态变为已完成，刷新列表
        if (status == 3) {
            // A completed download reloads the whole list for type 0 or 1; for any other type a
            // status-3 event only updates the model, without a redraw.
            if (type == TYPE_DOWNLOADING) {
                // 刷新数据，重新加载
                refreshData();
            } else if (type == TYPE_COMPLETED) {
                // 刷新数据，重新加载
                refreshData();
            }
        } else {
            // 只更新单个项的显示
            adapter.updateFileItem(file);
        }
    }

    /**
     * 删除选中的文件
     * 批量删除选中的文件，并更新列表显示
     */
    public void deleteSelectedFiles() {
        // 收集未选中的项，删除选中的文件
        List<MySection> remainingSections = new ArrayList<>();
        // Works on a copy and rebuilds the list afterwards, because the indices in
        // selectedPositions refer to the old order.
        List<MySection> originalSections = new ArrayList<>(sections);
        for (int i = 0; i < originalSections.size(); i++) {
            // Selected positions are dropped whether they hold a header or a file; only file rows
            // touch storage.
            if (!selectedPositions.get(i)) {
                // 未选中的项保留
                remainingSections.add(originalSections.get(i));
            } else {
                MySection section = originalSections.get(i);
                if (!section.isHeader()) {
                    FileModel file = (FileModel) section.getObject();
                    // The record is deleted by resource id first, even when the file has no local
                    // path.
                    int resourcesId = file.getResourcesId();
                    String localPath = file.getLocalPath();

                    // 删除下载记录
                    DownloadRepository.deleteByResourcesId(activity, resourcesId);

                    // The resume file is checked only when the main local path is set; the results
                    // of both File.delete calls are only logged, so a failed delete still removes
                    // the row.
                    if (localPath != null && !localPath.isEmpty()) {
                        // 删除文件
                        File fileToDelete = new File(localPath);
                        if (fileToDelete.exists()) {
                            boolean deleted = fileToDelete.delete();
                            Log.d("DownloadChildFragment", "删除文件 " + localPath + (deleted ? " 成功" : " 失败"));
                        }

                        // 删除断点续传文件（如果存在）
                        String resumeDataPath = file.getResumeDataPath();
                        if (resumeDataPath != null && !resumeDataPath.isEmpty()) {
                            File resumeFile = new File(resumeDataPath);
                            if (resumeFile.exists()) {
                                boolean deleted = resumeFile.delete();
                                Log.d("DownloadChildFragment", "删除断点续传文件 " + resumeDataPath + (deleted ? " 成功" : " 失败"));
                            }
                        }
                    }
                }
            }
        }

        // 更新列表
        List<MySection> newSections = new ArrayList<>();
        // Second pass: each header is kept only if at least one file row follows it before the
        // next header. For [H1, F1, F2, H2, F3] with F3 at position 4 selected, the first pass
        // leaves [H1, F1, F2, H2], and H2 is dropped here, giving [H1, F1, F2].
        int i = 0;
        while (i < remainingSections.size()) {
            MySection section = remainingSections.get(i);
            if (section.isHeader()) {
                // 检查该组是否还有文件项
                boolean hasFiles = false;
                int j = i + 1;
                while (j < remainingSections.size() && !remainingSections.get(j).isHeader()) {
                    hasFiles = true;
                    j++;
                }

                if (hasFiles) {
                    // 组内仍有文件，保留标题
                    newSections.add(section);
                }

                // 添加该组的文件项
                for (int k = i + 1; k < j; k++) {
                    newSections.add(remainingSections.get(k));
                }

                // j is now the next header or the end, so the outer loop resumes at the next
                // group.
                i = j;
            } else {
                // 非标题项直接添加
                newSections.add(section);
                // File rows with no kept header in front of them, such as those whose header was
                // selected, are kept as they stand.
                i++;
            }
        }

        // 更新列表数据
        sections.clear();
        // The list is cleared and refilled in place rather than replaced, and marks are cleared
        // because the old positions no longer match.
        sections.addAll(newSections);
        selectedPositions.clear();
        adapter.notifyDataSetChanged();
        updateDeleteButton();

        // 检查列表是否为空
        if (sections.isEmpty()) {
            // 列表为空，退出编辑模式
            setEditMode(false);
            // 确保空布局显示
            adapter.setUseEmpty(true);
        }

        // 更新 DownloadChildActivity 的编辑按钮可见性
        if (activity instanceof DownloadChildActivity) {
            ((DownloadChildActivity) activity).updateManageVisibility();
        }
    }

    /**
     * 加载数据
     * 获取下载记录并构建分组列表
     * @return 构建好的分组列表
     */
    public final List<MySection> loadSections() {
        // Reads the current user's records for this type and courseId, groups them by lesson id,
        // and emits a header followed by its files for each group.
        List<MySection> sectionList = new ArrayList<>();
        // 获取当前用户ID
        String userId = UserSession.getUser().getId();
        // 获取下载记录
        List<FileModel> allFiles;
        if (type == TYPE_COMPLETED) {
            // 已完成列表
            allFiles = DownloadRepository.queryCompletedFiles(activity, userId, this.courseId, 3);
        } else {
            // 下载中列表
            allFiles = DownloadRepository.queryDownloadingFiles(activity, userId, this.courseId, 3);
        }
        // 按课时ID分组，课时名称为"null"时显示为"课程学习资料"
        Map<String, List<FileModel>> groupedFiles = new HashMap<>();
        // Files keep their query order inside a group, but group order follows HashMap iteration
        // and is not defined; a null lesson id forms its own group, since HashMap allows a null
        // key.
        for (FileModel file : allFiles) {
            String lessonId = file.getLessonId();
            if (!groupedFiles.containsKey(lessonId)) {
                groupedFiles.put(lessonId, new ArrayList<>());
            }
            groupedFiles.get(lessonId).add(file);
        }
        // 构建分组列表
        for (Map.Entry<String, List<FileModel>> entry : groupedFiles.entrySet()) {
            List<FileModel> files = entry.getValue();
            if (files.isEmpty()) {
                continue;
            }
            // The header shows the first file's lesson name; a null name or the literal string
            // "null" becomes the generic course-material label.
            String lessonName = files.get(0).getLessonName();
            if (lessonName == null || "null".equals(lessonName)){
                lessonName = "课程学习资料";
            }
            sectionList.add(new MySection(true, lessonName));
            for (FileModel f : files) {
                sectionList.add(new MySection(false, f));
                // 记录下载中的文件
                if (f.getStatus() == 2) {
                    // Files with status 2 (downloading) are recorded in downloadingFiles; this
                    // method only adds entries, so repeated loads keep earlier ones.
                    downloadingFiles.put(f.getResourcesId(), f);
                }
            }
        }

        return sectionList;
    }

    /**
     * 切换下载状态
     * 下载中 -> 暂停，暂停 -> 继续下载，状态0或5 -> 开始下载
     * @param file 要切换下载状态的文件
     */
    public final void toggleDownload(FileModel file) {
        // Acts only on statuses 2, 4, 0 and 5; any other status, such as the 1 set by the start
        // branches, leaves the file untouched.
        int currentStatus = file.getStatus();
        int resourcesId = file.getResourcesId();

        // 根据当前状态切换下载状态
        // 处理下载中状态，点击后暂停
        if (currentStatus == 2) {
            // 下载中状态，点击后暂停
            DownloadManager.pause(file);
            // The in-memory model, the stored record and downloadingFiles are updated together,
            // then only this row is redrawn.
            file.setStatus(4);
            // 更新记录中的下载状态
            DownloadRepository.updateStatus(activity, resourcesId, 4);
            // 从下载中任务映射中移除
            downloadingFiles.remove(resourcesId);
            ToastUtils.show("已暂停下载: " + file.getName());
            // 只更新单个项的显示
            adapter.updateFileItem(file);
        }
        // 处理暂停状态，点击后开始下载
        else if (currentStatus == 4) {
            // 暂停状态，点击后开始下载
            file.setStatus(1);
            // 更新记录中的下载状态
            DownloadRepository.updateStatus(activity, resourcesId, 1);
            ToastUtils.show("已开始下载: " + file.getName());
            // 添加到下载中任务映射
            downloadingFiles.put(resourcesId, file);

            // 开始下载
            String localPath = file.getLocalPath();
            // DownloadManager.start is called only with a non-empty local path; the status change
            // and record update above happen either way.
            if (localPath != null && !localPath.isEmpty()) {
                // Each start receives its own DownloadRepository bound to the activity.
                DownloadManager.start(activity, file, localPath, null, new DownloadRepository(activity), null);
            }
        }
        // 处理状态0或5，点击后开始下载
        else if (currentStatus == 0 || currentStatus == 5) {
            // Same steps as resuming a paused file, apart from the toast text.
            file.setStatus(1); // 立即更新状态
            // 更新记录中的下载状态
            DownloadRepository.updateStatus(activity, resourcesId, 1);
            ToastUtils.show("开始下载: " + file.getName());
            // 添加到下载中任务映射
            downloadingFiles.put(resourcesId, file);

            // 使用FileModel中的localPath字段
            String localPath = file.getLocalPath();
            if (localPath != null && !localPath.isEmpty()) {
                DownloadManager.start(activity, file, localPath, null, new DownloadRepository(activity), null);
            }
        }
    }

    /**
     * 判断是否有文件项
     * 遍历当前列表，判断是否包含非标题项
     * @return 是否有文件项
     */
    public boolean hasFileItems() {
        // Returns true at the first non-header row, so a list made only of headers counts as
        // having no files.
        if (sections != null && !sections.isEmpty()) {
            for (MySection section : sections) {
                if (!section.isHeader()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下拉刷新数据
     * 重新加载数据，重置加载状态
     */
    public final void refreshData() {
        // 重新加载数据
        sections.clear();
        // The loaded list is assigned, then loadCount and hasMore are reset so load-more works
        // again after a refresh.
        sections = loadSections();
        loadCount = 0;
        hasMore = true;
        // setNewInstance hands the new list to the adapter, since sections now refers to a
        // different object than the adapter held.
        adapter.setNewInstance(sections);
        // 检查数据是否为空，更新空状态视图
        if (sections.isEmpty()) {
            // 数据为空，显示空布局
            adapter.setUseEmpty(true);
        }
        // Ends the pull-down animation; refreshData also runs from progress events, when no
        // refresh gesture is active.
        refreshLayout.finishRefresh();
        refreshLayout.setEnableLoadMore(true);

        // 更新 DownloadChildActivity 的编辑按钮可见性
        if (activity instanceof DownloadChildActivity) {
            ((DownloadChildActivity) activity).updateManageVisibility();
        }
    }

    /**
     * 上拉加载更多
     * 重新加载数据并刷新列表，更新加载计数
     * 当加载次数达到3次时，不再加载更多数据
     */
    public final void loadMoreData() {
        if (!hasMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }

        // 重新加载数据
        sections = loadSections();
        adapter.setNewInstance(sections);
        loadCount++;
        // Each pull-up reloads the full list. Starting from loadCount 0, the third pull sets it to
        // 3 and clears hasMore, and the fourth only ends in the no-more-data state.
        if (loadCount >= 3) { // 加载3次后结束
            hasMore = false;
        }
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
    }
}
