/*
 * Turns MySection entries into lesson headers and file rows, and keeps them in step with download
 * events through updateFileItem, which edits the row's FileModel in place. Selection lives in a
 * SparseBooleanArray owned by the fragment and keyed by data index; header indexes are never set
 * here. Clicks on the status text go to the file listener with the row's layout position, while
 * fl_content and img_tip clicks go through the base adapter's child-click mechanism. setEditMode
 * only stores the flag, so callers refresh the list for it to show.
 */
package com.lordevex.edu.ui.mine.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.net.bean.MySection;
import com.lordevex.edu.util.NumberParser;

import java.util.List;

/**
 * The files of one course grouped by lesson: a header row per lesson, then its file rows with
 * progress and state. The selection map is shared with the fragment and keyed by row position.
 */
public class FileSectionAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {

    public interface OnFileClickListener {
        void onFileClick(int position, FileModel file);
    }

    /**
     * Indexed by FileModel status 0 to 5; any other status shows no text.
     */
    private static final String[] STATUS_TEXT = {"未下载", "等待下载", "下载中", "已完成", "已暂停", "下载失败"};

    private final SparseBooleanArray selectedPositions;
    private boolean editMode;
    private OnFileClickListener fileClickListener;
    private OnSelectionChangeListener selectionListener;

    public FileSectionAdapter(int itemLayout, int headLayout, List<MySection> data, SparseBooleanArray selectedPositions) {
        // BaseSectionQuickAdapter takes the header layout first, so the arguments are passed in
        // the opposite order to this constructor's.
        super(headLayout, itemLayout, data);
        this.selectedPositions = selectedPositions;
        // Registers these child views so the base adapter dispatches their clicks to its child
        // click listener.
        addChildClickViewIds(R.id.fl_content, R.id.img_tip);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    /** Selects or clears every file row; header rows are left out. */
    public void setAllSelected(boolean selected) {
        List<MySection> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isHeader()) selectedPositions.put(i, selected);
        }
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onSelectionChanged(getSelectedCount());
    }

    /** The number of selected file rows. */
    public int getSelectedCount() {
        int count = 0;
        List<MySection> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isHeader() && selectedPositions.get(i, false)) count++;
        }
        return count;
    }

    /** Copies a file's status and progress into its row (matched by resourcesId) and redraws it. */
    public void updateFileItem(FileModel file) {
        List<MySection> data = getData();
        for (int i = 0; i < data.size(); i++) {
            MySection section = data.get(i);
            // The first file row with the same resourcesId is updated; headers are skipped before
            // the cast, which would fail on their String object.
            if (!section.isHeader() && ((FileModel) section.getObject()).getResourcesId() == file.getResourcesId()) {
                FileModel row = (FileModel) section.getObject();
                // Written into the shared FileModel, so a later rebind of this row still shows the
                // new state.
                row.setStatus(file.getStatus());
                row.setDownloadProgress(file.getDownloadProgress());
                notifyItemChanged(i + getHeaderLayoutCount());
                return;
            }
        }
    }

    @Override
    protected void convertHeader(@NonNull BaseViewHolder holder, MySection item) {
        // The header object is the lesson name; String.valueOf turns a null into the text "null".
        holder.setText(R.id.tv_section_title, String.valueOf(item.getObject()));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MySection item) {
        FileModel file = (FileModel) item.getObject();
        int status = file.getStatus();
        // Completed files (status 3) are forced to 100; otherwise the text progress is parsed and
        // truncated, e.g. "42.7" becomes 42.
        int progress = status == 3 ? 100 : (int) NumberParser.parseDouble(file.getDownloadProgress());
        holder.setText(R.id.tv_name, file.getName());
        ((ProgressBar) holder.getView(R.id.pb_progress)).setProgress(progress);
        String text = status >= 0 && status < STATUS_TEXT.length ? STATUS_TEXT[status] : "";
        // Only downloading (2) and paused (4) show the percentage, e.g. "下载中 42%".
        holder.setText(R.id.tv_status, status == 2 || status == 4 ? text + " " + progress + "%" : text);
        holder.getView(R.id.tv_status).setOnClickListener(v -> {
            // Reads the layout position at click time because the row may have moved since
            // binding.
            if (fileClickListener != null) fileClickListener.onFileClick(holder.getLayoutPosition(), file);
        });
        CheckBox box = holder.getView(R.id.cb_select);
        box.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Layout position minus headers gives the data index used as the selection key.
        box.setChecked(selectedPositions.get(holder.getLayoutPosition() - getHeaderLayoutCount(), false));
    }
}
