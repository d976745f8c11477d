/*
 * Shows the picked images followed by one extra cell that opens the picker and shows an "n/max"
 * counter, but only while fewer than maxCount images are picked. The adapter keeps the caller's
 * own Uri list, not a copy, next to a parallel uploadItems list of per-image upload state.
 * addImage and removeImage change both lists and send the fine-grained notify calls that move the
 * add cell. Upload progress reaches the cells through markUploading, markSuccess and markFailed,
 * each of which rebinds one cell. Taps on delete, retry and add are only reported to
 * UploadListener, and the host then calls back into the adapter.
 */
package com.lordevex.edu.ui.feedback.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.lordevex.R;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD = 1;
    /**
     * Upper bound on images; once it is reached, getItemCount drops the add cell.
     */
    public final int maxCount;
    /**
     * This is the list object the caller passed in, so editing it directly bypasses uploadItems
     * and the notify calls, and the lists and the RecyclerView can drift apart.
     */
    public List<Uri> uris;
    public Context context;
    public UploadListener listener;
    /**
     * Per-image upload state, matched to uris by index. The constructor gives each image already
     * in uris an IDLE entry, so the two lists stay the same size.
     */
    public List<UploadItem> uploadItems = new ArrayList<>();

    /**
     * 上传状态。
     */
    public enum UploadState {IDLE, UPLOADING, SUCCESS, FAILED}

    /**
     * Callbacks to the host. The adapter changes nothing itself when they fire, so a cell only
     * disappears after onDelete if the host calls removeImage.
     */
    public interface UploadListener {
        void onDelete(int position);

        void onAddClick();

        void onRetry(int position);
    }

    /**
     * Every Uri already in the list starts in the IDLE state.
     */
    public ImageUploadAdapter(Context context, List<Uri> uris, int maxCount, UploadListener listener) {
        this.context = context;
        this.uris = uris;
        this.maxCount = maxCount;
        this.listener = listener;
        for (int i = 0; i < uris.size(); i++) {
            uploadItems.add(new UploadItem());
        }
    }

    @Override
    public int getItemCount() {
        // Example with maxCount 9: three images give 4 cells with the add cell last, and nine
        // images give 9 cells with no add cell.
        if (uris.size() < maxCount) {
            return uris.size() + 1;
        } else {
            return uris.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < uris.size()) {
            return TYPE_IMAGE;
        } else {
            // Within getItemCount's range, the only non-image position is uris.size() while below
            // the limit, so this branch yields TYPE_ADD. A -1 here would map to the empty
            // placeholder in onCreateViewHolder.
            if (position < maxCount && uris.size() < maxCount) {
                return TYPE_ADD;
            } else {
                return -1;
            }
        }
    }

    public void addImage(Uri uri) {
        // When the limit is already reached, the call is silently ignored.
        if (uris.size() < maxCount) {
            uris.add(uri);
            uploadItems.add(new UploadItem());  //保持大小一致
            notifyItemInserted(uris.size() - 1);

            // Example with maxCount 3 and two images: inserting at index 2 pushes the add cell to
            // index 3 in RecyclerView's view. Because the list is now full, that cell is removed;
            // below the limit it is only rebound to refresh its counter.
            if (uris.size() == maxCount) {
                notifyItemRemoved(uris.size());
            } else {
                notifyItemChanged(uris.size());    //刷新添加按钮上的数量
            }
        }
    }

    public void removeImage(int index) {
        // Out-of-range indices, including RecyclerView.NO_POSITION (-1) from a stale click, are
        // ignored.
        if (index >= 0 && index < uris.size()) {
            // Fullness is read before removal because only a full list lacked the add cell, and
            // that cell now has to be inserted.
            boolean wasFull = uris.size() == maxCount;

            uris.remove(index);
            // Only a guard: the constructor and addImage keep uploadItems as long as uris.
            if (index < uploadItems.size()) {
                uploadItems.remove(index);
            }
            notifyItemRemoved(index);

            // Example with maxCount 3 and three images: removing index 1 removes that cell, then
            // the add cell is inserted at index 2 and rebound so its counter reads 2/3.
            if (wasFull && uris.size() < maxCount) {
                notifyItemInserted(uris.size());
            }

            if (uris.size() < maxCount) {
                notifyItemChanged(uris.size());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_IMAGE) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Uri uri = uris.get(position);
            UploadItem item;
            // Falls back to a fresh IDLE item if uploadItems is shorter, so a bind never reads
            // past that list.
            if (position < uploadItems.size()) {
                item = uploadItems.get(position);
            } else {
                item = new UploadItem();
            }

            imageHolder.image.setImageURI(uri);

            // The delete button is hidden only while uploading, and the retry area is shown only
            // in FAILED; IDLE and SUCCESS look the same.
            switch (item.state) {
                case IDLE:
                    imageHolder.progressView.setVisibility(View.GONE);
                    imageHolder.failedLayout.setVisibility(View.GONE);
                    imageHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                case UPLOADING:
                    imageHolder.progressView.setVisibility(View.VISIBLE);
                    imageHolder.failedLayout.setVisibility(View.GONE);
                    imageHolder.deleteButton.setVisibility(View.GONE);
                    imageHolder.progressView.setProgress(item.progress);
                    break;
                case SUCCESS:
                    imageHolder.progressView.setVisibility(View.GONE);
                    imageHolder.failedLayout.setVisibility(View.GONE);
                    imageHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
                case FAILED:
                    imageHolder.progressView.setVisibility(View.GONE);
                    imageHolder.failedLayout.setVisibility(View.VISIBLE);
                    imageHolder.deleteButton.setVisibility(View.VISIBLE);
                    break;
            }
            // Positions are read at click time with getAdapterPosition, not captured from this
            // bind, so they stay right after earlier cells are inserted or removed. During a
            // pending layout the value can be RecyclerView.NO_POSITION, and it is passed on
            // unchecked.
            imageHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(holder, v));
            imageHolder.failedLayout.setOnClickListener(v -> onRetryClicked(holder, v));
        } else if (holder.getItemViewType() == TYPE_ADD) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            // A counter such as "3/9", refreshed by the notifyItemChanged calls in addImage and
            // removeImage.
            addHolder.addText.setText(String.format("%d/%d", uris.size(), maxCount));
            addHolder.itemView.setOnClickListener(this::onAddClicked);
        }
    }

    private void onDeleteClicked(RecyclerView.ViewHolder holder, View view) {
        if (listener != null) {
            listener.onDelete(holder.getAdapterPosition());
        }
    }

    private void onAddClicked(View view) {
        if (listener != null) {
            listener.onAddClick();
        }
    }

    private void onRetryClicked(RecyclerView.ViewHolder holder, View view) {
        if (listener != null) {
            listener.onRetry(holder.getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_IMAGE) {
            View view = inflater.inflate(R.layout.item_feedback_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == TYPE_ADD) {
            View view = inflater.inflate(R.layout.item_feedback_image_add, parent, false);
            return new AddViewHolder(view);
        }
        // Empty placeholder for any other view type, such as -1 from getItemViewType.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };

    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
        public SquareProgressView progressView;
        public LinearLayout failedLayout;

        public ImageViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.ivImage);
            deleteButton = v.findViewById(R.id.ivDelete);
            progressView = v.findViewById(R.id.uploadProgressBar);
            failedLayout = v.findViewById(R.id.llUploadFailed);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        public TextView addText;

        public AddViewHolder(View v) {
            super(v);
            addText = v.findViewById(R.id.tvAddImage);
        }
    }

    /**
     * 更新指定位置的状态。
     *
     * @param position 索引。
     * @param state    状态。
     * @param progress 进度，范围 0-100。
     * @param message  提示信息。
     */
    public void updateState(int position, UploadState state, int progress, String message) {
        // Positions outside uploadItems are ignored. Progress is stored as given, and
        // SquareProgressView clamps it to 0-100 when the cell is bound.
        if (position >= 0 && position < uploadItems.size()) {
            UploadItem item = uploadItems.get(position);
            item.state = state;
            item.progress = progress;
            item.message = message;
            notifyItemChanged(position);
        }
    }


    /**
     * FAILED hides the progress view and shows the retry area, so progress only reappears after
     * markUploading is called again.
     */
    public void markFailed(int position, String message) {
        updateState(position, UploadState.FAILED, 0, message);
    }

    public void markSuccess(int position) {
        updateState(position, UploadState.SUCCESS, 100, "");
    }

    /**
     * Call repeatedly with rising values from 0 to 100 to grow the wedge; each call rebinds only
     * that cell.
     */
    public void markUploading(int position, int progress) {
        updateState(position, UploadState.UPLOADING, progress, "");
    }

    /**
     * With these defaults, a new image is IDLE with no progress and an empty message.
     */
    public static class UploadItem {
        public UploadState state = UploadState.IDLE; // 默认待上传
        public int progress = 0;
        public String message = "";
    }
}
