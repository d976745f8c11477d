/*
 * Collects user feedback in one of two modes, a playback problem report tied to a lesson or a
 * general opinion, and posts it to the server. onCreate reads the launch extras to pick the mode,
 * initViews shows that mode's controls and prefills contact details, and every text edit or choice
 * reruns updateSubmitState. Images flow from the permission check through the Matisse picker, a
 * copy into the cache, the adapter and OssUploader, and each finished upload stores its URL in
 * uploadedUrls keyed by the cached Uri. On submit, the inputs are checked again and submitFeedback
 * sends a FeedbackRequest whose attachments are the URLs of images already uploaded.
 */
package com.lordevex.edu.ui.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.cy.widgetlibrary.utils.FileUtils;
import com.cy.widgetlibrary.utils.NetUtil;
import com.cy.widgetlibrary.utils.StatusBarUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.util.AppInfoUtils;
import com.lordevex.edu.util.OssUploader;
import com.lordevex.edu.util.PermissionUtils;
import com.lordevex.edu.util.UserSession;
import com.nd.base.AppContext;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.GsonProvider;
import com.nd.base.util.ToastUtils;
import com.nd.base.util.app.AppUtils;
import com.nd.base.util.permission.PermissionRequester;
import com.zalvarel.lordevex.R;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;
import com.lordevex.edu.net.request.FeedbackRequest;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.feedback.adapter.ImageUploadAdapter;
import com.lordevex.edu.widget.NonScrollableGridView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import ui.dialog.CustomDialog;

/**
 * Besides hosting the form, acts as the ImageUploadAdapter's listener, so taps on the add, delete
 * and retry controls of the image row arrive in onAddClick, onDelete and onRetry.
 */
public class VideoFeedbackActivity extends CommonFragmentAty implements ImageUploadAdapter.UploadListener {
    private static String logTag = VideoFeedbackActivity.class.getSimpleName();

    /**
     * Mode values read from the "type" extra; the chosen one is also sent as the request type.
     */
    public static final int videoType = 0;
    public static final int opinionType = 1;

    /**
     * Stays opinionType when the launching Intent has no "type" extra.
     */
    private int feedbackType = opinionType;
    private PublishProgressBase.LessonInfo lessonInfo;
    /**
     * Playback position from the launching Intent; it is only read in video mode, where it goes
     * into the request's extend info.
     */
    private long currentPosition = 0;

    private ImageView backButton;
    private TextView titleView;
    private TextView imageTitleView;
    private TextView detailView;
    private EditText connectMeInput;
    private View connectMeLayout;
    private TextView imageTipView;
    private View videoTypeLayout;
    private View opinionTypeLayout;
    private RadioGroup opinionGroup;
    private NonScrollableGridView optionGrid;
    private ArrayAdapter<String> optionAdapter;
    private EditText descriptionInput;
    private TextView charCountView;
    private RecyclerView imageList;
    private Button submitButton;
    private ImageUploadAdapter imageUploadAdapter;

    /**
     * Holds at most one label, since onOptionClick clears the set before adding; the grid adapter
     * reads it to draw the selected item.
     */
    private final Set<String> selectedOptions = new HashSet<>();
    
    // 多图片上传相关
    private static final int MAX_IMAGE_COUNT = 4;
    /**
     * Shared by both image pickers; onActivityResult reads the returned data with
     * Matisse.obtainResult.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    
    /**
     * The same list instance is handed to ImageUploadAdapter, so the positions in its callbacks
     * index into this list.
     */
    private final List<Uri> imageUris = new ArrayList<>();
    /**
     * The uploaded URL of each image; the attachment list is built in the order of imageUris.
     */
    private final Map<Uri, String> uploadedUrls = new HashMap<>();
    /**
     * Incremented once per finished upload, successful or failed, always on the UI thread.
     */
    private int finishedUploads = 0;

    /**
     * Grid labels for video mode; a clicked grid position indexes this array, and the chosen label
     * is sent as the category.
     */
    private static final String[] FEEDBACK_OPTIONS = {
            "功能缺失",
            "网络正常无法播放",
            "网络正常播放卡顿",
            "画面模糊不清",
            "有画面无声音",
            "有声音无画面",
            "播放中突然退出页面",
            "其他问题或建议"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        StatusBarUtils.setStatusBarLightMode(activity, false);
        // Lesson extras are read only in video mode; any missing extra leaves its field null.
        feedbackType = getIntent().getIntExtra("type", opinionType);
        if (feedbackType == videoType) {
            lessonInfo = new PublishProgressBase.LessonInfo();
            lessonInfo.courseId = getIntent().getStringExtra("courseId");
            lessonInfo.chapterId = getIntent().getStringExtra("chapterId");
            lessonInfo.lessonId = getIntent().getStringExtra("lessonId");
            currentPosition = getIntent().getLongExtra("currentPosition", 0);
        }
        // The layout must be set before initViews, because initViews looks up every view with
        // findViewById.
        setContentView(R.layout.activity_video_feedback);
        initViews();
        initData();
    }

    private void initViews() {
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        imageTitleView = findViewById(R.id.tvImageTitle);
        detailView = findViewById(R.id.tvDetail);
        optionGrid = findViewById(R.id.gvFeedbackOptions);
        descriptionInput = findViewById(R.id.etAdditionalInfo);
        charCountView = findViewById(R.id.tvCharCount);
        imageList = findViewById(R.id.rvImageUploads);
        submitButton = findViewById(R.id.btnSubmitFeedback);

        backButton.setOnClickListener(this::onBackClick);

        //内部可上下滑动
        descriptionInput.setMovementMethod(new ScrollingMovementMethod());
        // getView marks an item as activated when its label is in selectedOptions, so the selected
        // cell can be styled; notifyDataSetChanged in onOptionClick redraws every cell with the
        // new state.
        optionAdapter = new ArrayAdapter<String>(
                this,
                R.layout.item_feedback_option_grid,
                R.id.tvOption,
                FEEDBACK_OPTIONS
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                String option = FEEDBACK_OPTIONS[position];
                itemView.setActivated(selectedOptions.contains(option));
                return itemView;
            }
        };
        optionGrid.setAdapter(optionAdapter);
        optionGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        optionGrid.setOnItemClickListener(this::onOptionClick);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text, spaces included, e.g. "ab " shows 3/300, while the submit
                // checks use the trimmed text.
                charCountView.setText(String.format("%d/300", s.length()));
                updateSubmitState();
            }
        });
        charCountView.setText(String.format("%d/300", 0));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager);
        // The adapter receives the shared imageUris list, the four-image limit and this activity
        // as its listener.
        imageUploadAdapter = new ImageUploadAdapter(this, imageUris, MAX_IMAGE_COUNT, this);
        imageList.setAdapter(imageUploadAdapter);
        imageList.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this::onSubmitClick);
        connectMeLayout = findViewById(R.id.llConnectMe);
        imageTipView = findViewById(R.id.tvImageTip);
        opinionTypeLayout = findViewById(R.id.llOpinionFeedbackType);
        videoTypeLayout = findViewById(R.id.llVideoFeedbackType);
        opinionGroup = findViewById(R.id.rgOpinion);
        connectMeInput = findViewById(R.id.etConnectMe);
        opinionGroup.setOnCheckedChangeListener(this::onOpinionChanged);
        // Shows either the grid of playback problems or the opinion radio group and contact field,
        // and retitles the shared text sections to suit the mode.
        if (feedbackType == videoType) {
            titleView.setText("播放反馈");
            connectMeLayout.setVisibility(View.GONE);
            imageTipView.setVisibility(View.GONE);
            connectMeInput.setVisibility(View.GONE);
            opinionTypeLayout.setVisibility(View.GONE);
            opinionGroup.setVisibility(View.GONE);
            videoTypeLayout.setVisibility(View.VISIBLE);
            optionGrid.setVisibility(View.VISIBLE);
            imageTitleView.setText("补充信息");
            detailView.setText("请具体描述");
        } else {
            titleView.setText("意见反馈");
            connectMeLayout.setVisibility(View.VISIBLE);
            imageTipView.setVisibility(View.VISIBLE);
            connectMeInput.setVisibility(View.VISIBLE);
            opinionTypeLayout.setVisibility(View.VISIBLE);
            opinionGroup.setVisibility(View.VISIBLE);
            videoTypeLayout.setVisibility(View.GONE);
            optionGrid.setVisibility(View.GONE);
            imageTitleView.setText("反馈图片");
            detailView.setText("反馈内容");
            // Prefills the contact field from the session user, using the phone first and the
            // email only when the phone is empty; area code "44" with phone "7700" becomes "+44
            // 7700".
            LordeVexUserInfoBean userInfo = UserSession.getUser();
            if (null != userInfo){
                String phone = userInfo.getPhone();
                String prefix = userInfo.getAreaCode();
                String email = userInfo.getEmail();
                if (!TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(prefix)) {
                        connectMeInput.setText("+" + prefix + " " + phone);
                    } else {
                        connectMeInput.setText(phone);
                    }
                } else if (!TextUtils.isEmpty(email)) {
                    connectMeInput.setText(email);
                }
            }
        }
        // Runs once with empty text, so the button starts unselected.
        updateSubmitState();
    }

    private void initData() {
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Replaces rather than toggles the selection, so a second click on another cell moves it, and
     * a click on the same cell keeps it.
     */
    private void onOptionClick(AdapterView<?> parent, View view, int position, long id) {
        String option = FEEDBACK_OPTIONS[position];
        selectedOptions.clear();
        selectedOptions.add(option);
        optionAdapter.notifyDataSetChanged();
        updateSubmitState();
    }

    private void onOpinionChanged(RadioGroup group, int checkedId) {
        updateSubmitState();
    }

    /**
     * Repeats the checks of updateSubmitState, because that method only sets the button's selected
     * look and clicks still arrive when it is unselected.
     */
    private void onSubmitClick(View view) {
        if (feedbackType == videoType) {
            if (selectedOptions.isEmpty()) {
                Toast.makeText(this, "请选择问题类型", Toast.LENGTH_SHORT).show();
                return;
            }
            String description = descriptionInput.getText().toString().trim();
            if (description.isEmpty()) {
                Toast.makeText(this, "请具体描述问题或建议", Toast.LENGTH_SHORT).show();
                return;
            }
            // The set holds one label, so the join yields that label alone.
            submitFeedback(String.join(", ", selectedOptions), description);
        } else if (feedbackType == opinionType) {
            if (opinionGroup.getCheckedRadioButtonId() == View.NO_ID) {
                Toast.makeText(this, "请选择反馈分类", Toast.LENGTH_SHORT).show();
                return;
            }
            String description = descriptionInput.getText().toString().trim();
            if (description.isEmpty()) {
                Toast.makeText(this, "请具体描述问题或建议", Toast.LENGTH_SHORT).show();
                return;
            }
            String category = getSelectedOpinionCategory();
            submitFeedback(category, description);
        }
    }

    /**
     * Whitespace-only text counts as empty here, matching the trimmed checks in onSubmitClick.
     */
    private void updateSubmitState() {
        boolean enabled = false;
        if (feedbackType == videoType) {
            boolean hasOption = !selectedOptions.isEmpty();
            boolean hasText = !descriptionInput.getText().toString().trim().isEmpty();
            enabled = hasOption && hasText;
        } else if (feedbackType == opinionType) {
            boolean hasOption = opinionGroup.getCheckedRadioButtonId() != View.NO_ID;
            boolean hasText = !descriptionInput.getText().toString().trim().isEmpty();
            enabled = hasOption && hasText;
        }
        submitButton.setSelected(enabled);
    }

    /**
     * Returns the checked radio button's label, or an empty string when nothing is checked;
     * onSubmitClick calls it only after a check.
     */
    private String getSelectedOpinionCategory() {
        int checkedId = opinionGroup.getCheckedRadioButtonId();
        if (checkedId != View.NO_ID) {
            RadioButton radioButton = findViewById(checkedId);
            return radioButton.getText().toString();
        }
        return "";
    }

    @SuppressLint("CheckResult")
    private void submitFeedback(String category, String description) {
        runOnUiThread(this::showLoadingDialog);
        FeedbackRequest request = new FeedbackRequest();
        request.setType(feedbackType);
        // In video mode the three lesson ids must be numeric strings, since each is passed to
        // Integer.parseInt; opinion mode sends zeros.
        if (feedbackType == videoType && null != lessonInfo) {
            request.setCourseId(Integer.parseInt(lessonInfo.courseId));
            request.setChapterId(Integer.parseInt(lessonInfo.chapterId));
            request.setLessonId(Integer.parseInt(lessonInfo.lessonId));
        } else {
            request.setCourseId(0);
            request.setChapterId(0);
            request.setLessonId(0);
        }
        request.setCategory(category);
        request.setDescription(description);
        // Follows imageUris order and skips images with no URL yet, such as failed or still
        // uploading ones; for images A, B and C where B failed, the list is the URLs of A and C.
        List<String> attachment = new ArrayList<>();
        for (Uri uri : imageUris) {
            if (uploadedUrls.containsKey(uri)) {
                attachment.add(uploadedUrls.get(uri));
            }
        }
        request.setAttachment(attachment);
        Log.i(logTag, "submitFeedback: " + attachment);
        if (feedbackType == videoType) {
            // Video mode sends the app details built with the playback position; opinion mode
            // sends only the contact text, stored in the phone field.
            request.setExtend(AppInfoUtils.getExtendInfo(this, currentPosition));
        } else {
            FeedbackRequest.ExtendInfo info = new FeedbackRequest.ExtendInfo();
            info.setPhone(connectMeInput.getText().toString().trim());
            request.setExtend(info);
        }

        // Only warns; the request is still sent without a network.
        if (!NetUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前没有网络连接，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        // 打印请求参数
        Log.i(logTag, GsonProvider.getGson().toJson(request));

        // Both callbacks arrive on the main thread; a reply whose code is not "0" is a failure.
        ApiClient.subscribe(ApiClient.getApi().submitFeedback(RequestBodies.toJsonBody(request)),
                new DataCallback<RespCommon>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        Log.e(logTag, "submitFeedback error: " + code + ", " + msg);
                        Toast.makeText(VideoFeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(RespCommon data) {
                        ToastUtils.show("反馈成功");
                        hideLoading();
                        finish();
                    }
                });
    }

    private void showLoadingDialog() {
        showLoading("");
    }

    /**
     * Carries only the mode, so the lesson fields and position keep their defaults.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, VideoFeedbackActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Passes the lesson ids and playback position that onCreate reads in video mode.
     */
    public static void startWithLesson(Activity activity, int type, String courseId, String chapterId, String lessonId, long currentPosition) {
        Intent intent = new Intent(activity, VideoFeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("courseId", courseId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("currentPosition", currentPosition);
        activity.startActivity(intent);
    }
    
    // ==================== 多图片上传相关方法 ====================
    
    @Override
    public void onAddClick() {
        // Does nothing once four images are held.
        if (imageUris.size() >= MAX_IMAGE_COUNT) {
            return;
        }
        // Without the permissions, a dialog explains them first and its confirm button starts the
        // request; with them, the request runs at once and its success callback opens the picker.
        if (!PermissionUtils.hasPermissions(PermissionRequester.getPermissions())) {
            String confirmTips = AppUtils.getAppName(AppContext.getContext()) + PermissionRequester.getPermissionTip();
            CustomDialog.Builder builder = new CustomDialog.Builder(this).setMessage(confirmTips)
                    .setPositiveButton("开启权限", (dialog, which) -> requestPermission());
            builder.setNegativeButton("取消", (dialog, which) -> {
            });
            builder.show();
            return;
        }
        requestPermission();
    }

    /**
     * Asks a system chooser for several local images under the same request code as the Matisse
     * picker.
     */
    private void pickImagesFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_IMAGE);
    }
    
    /**
     * Limits the picker to the free slots, e.g. with one image held, three more can be chosen; the
     * original-size option is capped at 10 MB.
     */
    private void openMatisse() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(MAX_IMAGE_COUNT - imageUris.size())
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_IMAGE);
    }
    
    @Override
    public void onDelete(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= imageUris.size()) {
            return;
        }
        // The Uri is read before removal, so its stored URL can still be dropped afterwards.
        Uri uri = imageUris.get(position);
        if (imageUploadAdapter != null) {
            imageUploadAdapter.removeImage(position);
        }
        // 同步删除已上传的URL
        uploadedUrls.remove(uri);
    }

    @Override
    public void onRetry(int position) {
        // Resets the row to uploading at 0 percent, then uploads the same cached file again.
        if (position >= 0 && position < imageUris.size()) {
            Uri uri = imageUris.get(position);
            if (uri != null) {
                imageUploadAdapter.updateState(position, ImageUploadAdapter.UploadState.UPLOADING, 0, "");
                uploadImage(uri);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's request code is handled; a cancelled pick
        // returns without data.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null) {
            List<Uri> originUriList = Matisse.obtainResult(data);
            List<Uri> uriList = new ArrayList<>();
            int count = originUriList.size();
            for (int i = 0; i < count; i++) {
                Uri selectedUri = originUriList.get(i);
                // Each picked image is copied into the cache and added to the adapter, and the
                // cached Uri is then uploaded.
                Uri newUri = copyImageToCache(selectedUri);
                if (newUri != null) {
                    uriList.add(newUri);
                }
            }

            uploadImages(uriList);
        }
    }
    
    /**
     * The extension is the text after the last dot of the file name, e.g. "a.png" gives "png";
     * "jpg" is used only when reading the name throws. If the copy fails or the adapter is null,
     * the original Uri comes back without being added to the adapter.
     */
    private Uri copyImageToCache(Uri uri) {
        try {
            String filePath = FileUtils.getFileName(VideoFeedbackActivity.this, uri);
            String fileExtension;
            try {
                fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
            } catch (Exception e) {
                fileExtension = "jpg";
            }
            String newPath = FileUtils.getCachePath(VideoFeedbackActivity.this, fileExtension);
            FileUtils.copyUriToFile(VideoFeedbackActivity.this, uri, newPath);

            if (imageUploadAdapter != null) {
                Uri newUri = Uri.fromFile(new File(newPath));
                imageUploadAdapter.addImage(newUri);
                return newUri;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return uri;
    }
    
    private void uploadImages(List<Uri> uriList) {
        // An empty pick starts no upload.
        if (uriList.isEmpty()) {
            return;
        }

        // Runs on the UI thread, which the adapter updates need; the uploads themselves run on
        // OssUploader's threads and their callbacks switch back to the UI thread.
        for (Uri uri : uriList) {
            if (null == uri) {
                continue;
            }
            // Any Uri not found in imageUris is skipped, so only rows shown by the adapter get an
            // upload.
            int index = imageUris.indexOf(uri);
            if (index == -1) {
                continue;
            }
            if (imageUploadAdapter != null) {
                imageUploadAdapter.updateState(index, ImageUploadAdapter.UploadState.UPLOADING, 0, "");
            }
            uploadImage(uri);
        }
    }
    
    /**
     * The image's position is looked up when each callback runs, since deleting an earlier image
     * moves it.
     */
    private void uploadImage(Uri uri) {
        // uri.getPath() gives the cached file's path, because the Uri was built from a File in
        // copyImageToCache.
        OssUploader.uploadFile(this.context, uri.getPath(), new OssUploader.UploadCallback() {
            @Override
            public void onProgress( long currentSize, long totalSize) {
                Log.i(logTag, "onProgress: currentSize = " + currentSize + "; totalSize = " + totalSize + "; uri = " + uri);
                int percent = 0;
                if (totalSize > 0) {
                    // Multiplying before dividing keeps integer precision, e.g. 512 of 2048 bytes
                    // gives 51200 / 2048 = 25; a totalSize of zero leaves the percent at 0.
                    percent = (int) ((currentSize * 100) / totalSize);
                }
                int finalPercent = percent;
                runOnUiThread(() -> {
                    if (imageUploadAdapter != null) {
                        // The position is looked up again at this point, since images before this
                        // one may have been deleted.
                        imageUploadAdapter.markUploading(imageUris.indexOf(uri), finalPercent);
                    }
                });
            }

            @Override
            public void onSuccess(String url) {
                Log.i(logTag, "onUploadSuccess: url = " + url + "; uri = " + uri);
                runOnUiThread(() -> {
                    // Counted on the UI thread, like the failure case, so both updates happen on
                    // one thread.
                    finishedUploads++;
                    // An image deleted while uploading keeps no URL.
                    if (imageUris.contains(uri)) {
                        uploadedUrls.put(uri, url);
                    }
                    if (imageUploadAdapter != null) {
                        imageUploadAdapter.markSuccess(imageUris.indexOf(uri));
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                Log.i(logTag, "onUploadFail: errMsg = " + errMsg + "; uri = " + uri);
                runOnUiThread(() -> {
                    // A failed image stores no URL, so it stays out of the attachments unless a
                    // retry succeeds.
                    finishedUploads++;
                    if (imageUploadAdapter != null) {
                        imageUploadAdapter.markFailed(imageUris.indexOf(uri), errMsg);
                    }
                });
            }
        });
    }
    
    /**
     * A grant opens the Matisse picker and a denial opens the app's settings page; a permanent
     * denial does nothing.
     */
    private void requestPermission() {
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onRequestPermissionSuccess() {
                openMatisse();
            }

            @Override
            public void onRequestPermissionFailure(List<String> deniedList) {
                PermissionUtils.openAppSettings(VideoFeedbackActivity.this);
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permanentlyDeniedList) {
            }
        };

        // The error handler's listener is empty, so errors raised during the permission request
        // are not reported.
        RxErrorHandler errorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener((context, ex) -> {
                })
                .build();
        // RxPermissions is bound to this activity and asks for the same permission set that
        // onAddClick checked.
        PermissionRequester.requestPermissions(callback, new com.tbruyelle.rxpermissions2.RxPermissions(this), errorHandler,
                PermissionRequester.getPermissions());
    }
}
