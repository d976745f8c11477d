/*
 * Shows one tab of the user's downloads, either finished or in-progress files as chosen by the
 * type argument, as a list with one row per course. reloadFileList queries DownloadRepository for
 * the current user, groups the files by course id into count rows in dataList, and hands them to
 * DownloadCourseAdapter. Pull-to-refresh and status-3 EventBus events rebuild this list, and
 * in-progress events also push progress to the adapter. Tapping a row opens DownloadChildActivity
 * for that course. In edit mode, taps instead toggle position-keyed entries in checkedItems, which
 * drive the select-all box and delete button. Deleting removes the local files and repository
 * records of every file in each checked course, then rebuilds the rows.
 */
package com.lordevex.edu.main;

import android.os.Bundle;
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
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cy.widgetlibrary.base.BaseFragment;
import com.zalvarel.lordevex.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.lordevex.edu.download.DownloadProgressEvent;
import com.lordevex.edu.download.DownloadRepository;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.ui.mine.DownloadActivity;
import com.lordevex.edu.ui.mine.DownloadChildActivity;
import com.lordevex.edu.ui.mine.adapter.DownloadCourseAdapter;
import com.lordevex.edu.ui.mine.adapter.OnSelectionChangeListener;
import com.lordevex.edu.util.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.dialog.CustomDialog;

public class DownloadFragment extends BaseFragment implements OnSelectionChangeListener {

    public static final String ARG_TYPE = "type";
    public static final int TYPE_DOWNLOADED = 0;
    public static final int TYPE_DOWNLOADING = 1;

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public DownloadCourseAdapter adapter;
    /**
     * Holds one aggregated row per course, built in reloadFileList, so a row stands for all of
     * that course's files rather than a single download.
     */
    public List<FileModel> dataList = new ArrayList<>();

    /**
     * Raw per-file results of the last reload, before grouping by course.
     */
    public List<FileModel> allFileModels = new ArrayList<>();
    public int type;
    public View selectionPanel;
    public CheckBox selectAllCheckBox;
    public Button deleteButton;
    public boolean editMode = false;
    /**
     * Selection keyed by adapter position, not by course, so it must be cleared whenever rows are
     * rebuilt or shifted. The same instance is passed to the adapter's constructor.
     */
    public SparseBooleanArray checkedItems = new SparseBooleanArray();

    public int pageIndex = 0;
    public final int pageSize = 30;
    public boolean hasMore = true;

    /**
     * Stores the tab type in the arguments so that onCreate can read it back before initViews
     * builds the adapter.
     */
    public static DownloadFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pull-to-refresh and load-more are switched off while editing because a reload rebuilds
     * dataList and would leave the position-keyed selection pointing at different courses.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.setEditMode(editMode); // 同步到 Adapter

        // 清空选中项防止残留
        if (!editMode) {
            checkedItems.clear();
        }

        if (editMode) {
            // 显示编辑面板
            selectionPanel.setVisibility(View.VISIBLE);
            updateDeleteButton(); // 更新删除按钮状态
            // 禁用刷新和加载更多
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
        } else {
            // 隐藏编辑面板
            selectionPanel.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            // 启用刷新和加载更多
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(true);

            // 通知Activity
            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).updateManageText();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The label shows the adapter's selected count, for example 2 gives "删除(2)". The button is
     * enabled only when the count is above zero and is dimmed to half opacity otherwise.
     */
    public final void updateDeleteButton() {
        int count = getSelectedCount();
        deleteButton.setText("删除(" + count + ")");

        // 根据选中项数量设置按钮状态
        if (count > 0) {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1.0f);
        } else {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
        }
    }

    @Override
    public void initViews(View mRoot, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = findView(R.id.rv_list);
        adapter = new DownloadCourseAdapter(dataList, checkedItems);
        adapter.setType(this.type);

        // Inflated against the RecyclerView's parent with attachToRoot false, so the empty view
        // gets layout params without being added to that parent.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, (ViewGroup) recyclerView.getParent(), false);

        TextView tvEmpty = emptyView.findViewById(R.id.tvEmpty);
        tvEmpty.setText(type == TYPE_DOWNLOADED ? "暂无下载内容" : "暂无下载中内容");
        adapter.setEmptyView(emptyView);
        adapter.setUseEmpty(true);
        adapter.setOnSelectionChangeListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int adapterPosition) {
                if (editMode) {
                    // 编辑模式下，切换选中状态
                    boolean isChecked = checkedItems.get(adapterPosition, false);
                    checkedItems.put(adapterPosition, !isChecked);
                    DownloadFragment.this.adapter.notifyItemChanged(adapterPosition);

                    // 更新全选复选框状态
                    selectAllCheckBox.setChecked(getSelectedCount() == dataList.size() && dataList.size() > 0);
                    updateDeleteButton(); // 更新删除按钮状态
                    onSelectionChanged(getSelectedCount()); // 更新"全选"复选框状态
                } else {

                    // Only the course id of the aggregated row is passed on; the child screen gets
                    // the type and course id, not the per-file list.
                    FileModel clickedItem = dataList.get(adapterPosition);
                    String courseId = clickedItem.getCourseId();

                    // 筛选出所有相同 courseId 的项目
                    List<FileModel> sameCourseFiles = new ArrayList<>();
                    for (FileModel file : allFileModels) {
                        if (courseId.equals(file.getCourseId())) {
                            sameCourseFiles.add(file);
                        }
                    }

                    // 执行跳转
                    DownloadChildActivity.start(activity, type, courseId);

                }
            }
        });
        recyclerView.setAdapter(adapter);


        refreshLayout = findView(R.id.refreshLayout);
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
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The whole list is loaded at once by reloadFileList, so load-more ends
                // immediately in the no-more-data state.
                finishLoadMoreEnd();
            }
        });

        // Registered here and unregistered in onDestroy. Handlers run on the main thread, so they
        // may touch the adapter and views directly.
        EventBus.getDefault().register(this);

        // 初始化操作面板
        selectionPanel = findView(R.id.selection_panel);
        selectAllCheckBox = findView(R.id.cb_select_all);
        deleteButton = findView(R.id.btn_delete);

        // 设置全选监听器
        selectAllCheckBox.setOnClickListener(v -> {
            selectAll(selectAllCheckBox.isChecked());
        });

// 设置删除按钮监听器
        deleteButton.setOnClickListener(v -> {
            // Deletion only runs from the dialog's positive button; cancelling leaves the
            // selection as it is.
            new CustomDialog.Builder(activity)

                    .setMessage("是否确定删除所选内容？")
                    .setTitle("提示")
                    .setPositiveButton("删除", (dialog, which) -> {
                        deleteSelectedFiles();
                        dialog.dismiss();
                    })
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .showCustom(R.layout.token_timeout_dialog, view -> {
                            })
                    .setOnDismissListener(dialog -> {
                            }
                    );
        });
    }

    /**
     * Called by the adapter when its selection changes. The box is checked only when every row is
     * selected and there is at least one row: 3 of 3 checks it, while 0 of 0 leaves it unchecked.
     */
    @Override
    public void onSelectionChanged(int selectedCount) {
        selectAllCheckBox.setChecked(selectedCount == dataList.size() && selectedCount > 0);
        updateDeleteButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, type keeps its default of 0, which is TYPE_DOWNLOADED. This runs
        // before initViews, so the adapter and empty text get the final type.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A status of 3 triggers a full reload on either tab. The reload also runs in edit mode and
     * clears any current selection there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileDownloadProgressEvent(DownloadProgressEvent event) {
        if (event == null || adapter == null) return;

        // 类型严格匹配：只处理与当前 type 相关的事件
        if (type == TYPE_DOWNLOADING) {
            FileModel fileModel = event.getModel();
            if (fileModel != null) {
                adapter.updateProgress(fileModel);

                if (event.getStatus() == 3) {
                    refreshData();  // 刷新列表
                }
            }
        } else if (type == TYPE_DOWNLOADED) {
            if (event.getStatus() == 3) {
                refreshData();  // 刷新列表
            }
        }
    }


    // 删除选中文件逻辑
    public void deleteSelectedFiles() {
        List<FileModel> newList = new ArrayList<>();

        // 筛选出未选中的项
        for (int i = 0; i < dataList.size(); i++) {
            // Unchecked rows are copied into newList to become the new dataList; checked rows are
            // dropped after their files are removed.
            if (!checkedItems.get(i)) {
                newList.add(dataList.get(i));
            } else {
                String courseId = dataList.get(i).getCourseId();
                String uid = UserSession.getUser().getId();
                List<FileModel> modelList;

                if (type == TYPE_DOWNLOADED) {
                    modelList = DownloadRepository.queryCompletedFiles(activity, uid, courseId, 3);
                } else {
                    modelList = DownloadRepository.queryDownloadingFiles(activity, uid, courseId, 3);
                }

                // Files are deleted before the repository records are, because the paths come from
                // those records. The resume-data file is only considered when the local path is
                // non-empty.
                for (FileModel fileModel : modelList) {
                    String localPath = fileModel.getLocalPath();
                    if (localPath != null && !localPath.isEmpty()) {
                        File file = new File(localPath);
                        if (file.exists()) {
                            boolean deleted = file.delete();
                            Log.d("DownloadChildFragment", "删除文件 " + localPath + (deleted ? " 成功" : " 失败"));
                        }

                        String resumePath = fileModel.getResumeDataPath();
                        if (resumePath != null && !resumePath.isEmpty()) {
                            File resumeFile = new File(resumePath);
                            if (resumeFile.exists()) {
                                boolean deleted = resumeFile.delete();
                                Log.d("DownloadChildFragment", "删除断点续传文件 " + resumePath + (deleted ? " 成功" : " 失败"));
                            }
                        }
                    }
                }

                // Records are removed in a second pass, one per resource id, after every file of
                // the course has been handled.
                for (FileModel fileModel : modelList) {
                    DownloadRepository.deleteByResourcesId(activity, fileModel.getResourcesId());
                }
            }
        }

        // 更新数据源
        dataList.clear();
        dataList.addAll(newList);
        // Positions shift after removal. For example, with rows 0, 1 and 2 and row 1 deleted, old
        // row 2 moves to position 1, so a stale key 1 would select the wrong course.
        checkedItems.clear();
        adapter.notifyDataSetChanged();
        updateDeleteButton();

        // Once nothing is left, edit mode is exited, which re-enables refresh, and the activity is
        // told so it can update its manage control.
        if (dataList.isEmpty()) {
            setEditMode(false);  // 自动退出编辑模式

            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).updateManageVisibility();
            }
        }
    }


    /**
     * 按课程id去重
     */
    public final void reloadFileList() {
        // Passing null as the course id fetches the current user's files for every course in one
        // query.
        String uid = UserSession.getUser().getId();
        allFileModels.clear();

        if (type == TYPE_DOWNLOADED) {
            allFileModels = DownloadRepository.queryCompletedFiles(activity, uid, null, 3);
        } else {
            allFileModels = DownloadRepository.queryDownloadingFiles(activity, uid, null, 3);
        }

        Map<String, Integer> courseCountMap = new HashMap<>();
        Map<String, String> courseNameMap = new HashMap<>();
        Map<String, String> imgIndexMap = new HashMap<>();

        // Counts files per course and keeps the name and image index of the first file seen for
        // each course. For example, three files of course A and one of B give rows A with count 3
        // and B with count 1.
        for (FileModel model : allFileModels) {
            String courseId = model.getCourseId();
            courseCountMap.put(courseId, courseCountMap.getOrDefault(courseId, 0) + 1);

            if (!courseNameMap.containsKey(courseId)) {
                courseNameMap.put(courseId, model.getCourseName());
            }
            if (!imgIndexMap.containsKey(courseId)) {
                imgIndexMap.put(courseId, model.getImgIndex());
            }
        }

        dataList.clear();
        // Rows follow HashMap iteration order, so course order can differ from the query order and
        // between reloads.
        for (Map.Entry<String, Integer> entry : courseCountMap.entrySet()) {
            String courseId = entry.getKey();
            int count = entry.getValue();
            String courseName = courseNameMap.get(courseId);
            String imgIndex = imgIndexMap.get(courseId);

            dataList.add(new FileModel(courseId, courseName, imgIndex, count));
        }

        // The adapter is given dataList itself, the same list that deletion and the click handler
        // later index by position.
        adapter.setNewInstance(dataList);

        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).updateManageVisibility();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        reloadFileList();
    }



    @Override
    public int getLayoutId() {
        return R.layout.frag_comm_rev;
    }

    /**
     * 下拉刷新
     */
    public final void refreshData() {
        // Reloading rebuilds rows, so the selection is cleared. Load-more is re-enabled even if
        // this was reached from an event while editing.
        reloadFileList();

        pageIndex = 0;
        hasMore = true;
        checkedItems.clear();
        adapter.notifyDataSetChanged();

        refreshLayout.finishRefresh();
        refreshLayout.setEnableLoadMore(true);
    }

    /**
     * 全选
     */
    public void selectAll(boolean isSelected) {
        // Delegates to the adapter's own selection logic; before initViews has created the
        // adapter, nothing happens.
        if (adapter != null) {
            adapter.selectAll(isSelected);
            selectAllCheckBox.setChecked(isSelected);
        }
    }

    public int getSelectedCount() {
        // Returns 0 before initViews has created the adapter.
        return adapter != null ? adapter.getSelectedCount() : 0;
    }

    /**
     * True only when at least one aggregated course row is present.
     */
    public boolean hasData() {
        return dataList != null && !dataList.isEmpty();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 上拉加载更多，关闭
     */
    public final void finishLoadMoreEnd() {
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

}
