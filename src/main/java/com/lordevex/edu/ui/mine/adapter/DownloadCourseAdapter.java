/*
 * Binds course summaries to rows and keeps per-course progress text that updateProgress writes and
 * convert reads. The fragment owns the SparseBooleanArray of checked positions; this adapter reads
 * and writes it by data index, so header rows are subtracted when binding. setType and setEditMode
 * only store values, and callers refresh the list for them to show.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.main.DownloadFragment;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per course of the download lists (name, cover and file count), with a check box in edit
 * mode. The selection map is shared with the fragment and keyed by row position.
 */
public class DownloadCourseAdapter extends BaseQuickAdapter<FileModel, BaseViewHolder> {
    /**
     * Keys are data indexes (0-based, headers excluded); a missing key means unchecked.
     */
    private final SparseBooleanArray checkedItems;
    /** courseId -> latest progress text of a file of that course (downloading list). */
    private final Map<String, String> progressTexts = new HashMap<>();
    /**
     * Compared with DownloadFragment.TYPE_DOWNLOADED; any other value is drawn as the unfinished
     * list.
     */
    private int type;
    private boolean editMode;
    private OnSelectionChangeListener selectionListener;

    public DownloadCourseAdapter(List<FileModel> data, SparseBooleanArray checkedItems) {
        super(R.layout.item_download_course, data);
        this.checkedItems = checkedItems;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Marks every data index, redraws all rows so the check boxes match, then reports the recount,
     * e.g. 4 courses gives onSelectionChanged(4).
     */
    public void selectAll(boolean selected) {
        for (int i = 0; i < getData().size(); i++) {
            checkedItems.put(i, selected);
        }
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(getSelectedCount());
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < getData().size(); i++) {
            if (checkedItems.get(i, false)) count++;
        }
        return count;
    }

    /** Shows a file's download progress on the row of its course, until the file completes or fails. */
    public void updateProgress(FileModel file) {
        List<FileModel> data = getData();
        for (int i = 0; i < data.size(); i++) {
            // Only the first row whose courseId matches gets the text; rows with a null courseId
            // are skipped.
            if (data.get(i).getCourseId() != null && data.get(i).getCourseId().equals(file.getCourseId())) {
                // Status 3 and 5 are the completed and failed states in FileSectionAdapter's
                // status texts, so the row falls back to its plain count.
                if (file.getStatus() == 3 || file.getStatus() == 5) {
                    progressTexts.remove(file.getCourseId());
                } else {
                    progressTexts.put(file.getCourseId(), file.getName() + " " + file.getDownloadProgress() + "%");
                }
                // notifyItemChanged takes adapter positions, so header rows are added to the data
                // index.
                notifyItemChanged(i + getHeaderLayoutCount());
                return;
            }
        }
    }

    /** A reloaded list shows each course's current state. */
    @Override
    public void setNewInstance(List<FileModel> list) {
        progressTexts.clear();
        super.setNewInstance(list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, FileModel item) {
        holder.setText(R.id.tv_course_name, item.getCourseName());
        // Example: downloadSize 3 gives "已下载3个文件" (3 files downloaded) in the downloaded list and
        // "3个文件未完成" (3 files unfinished) otherwise.
        String size = type == DownloadFragment.TYPE_DOWNLOADED ? "已下载" + item.getDownloadSize() + "个文件" : item.getDownloadSize() + "个文件未完成";
        String progress = type == DownloadFragment.TYPE_DOWNLOADED ? null : progressTexts.get(item.getCourseId());
        holder.setText(R.id.tv_download_size, progress == null ? size : size + "  " + progress);
        ImageLoader.loadRoundedImage(getContext(), item.getImgIndex(), holder.getView(R.id.img_course));
        CheckBox box = holder.getView(R.id.cb_select);
        box.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Layout position minus headers gives the data index used as the selection key.
        box.setChecked(checkedItems.get(holder.getLayoutPosition() - getHeaderLayoutCount(), false));
    }
}
