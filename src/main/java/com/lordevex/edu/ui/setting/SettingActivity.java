/*
 * Runs the settings screen: it shows the stored user's profile and the cache size, sends each row
 * to a web page, a native screen or a dialog, and handles avatar change, cache clearing, update
 * check and logout. initViews looks up the rows, reads a snapshot of the user from UserSession,
 * makes this activity the click handler and fills the rows through bindUserInfo. The avatar flow
 * goes checkAvatarPermission, requestPermission, openAlbum, then onActivityResult, handleImageUri,
 * encodeImageToBase64 and uploadAvatar, each step starting the next. Cache clearing and logout
 * each wait behind a confirmation dialog whose positive button does the work.
 */
package com.lordevex.edu.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.cy.widgetlibrary.utils.FileUtils;
import com.zalvarel.lordevex.AppBuildConfig;
import com.zalvarel.lordevex.R;
import com.hjq.widget.layout.SettingBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.launcher.SmsCodeLauncher;
import com.lordevex.edu.net.bean.LordeVexUserInfoBean;
import com.lordevex.edu.net.bean.MyRespCommon;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.ui.check.NetworkDetectionActivity;
import com.lordevex.edu.ui.feedback.VideoFeedbackActivity;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.CacheUtils;
import com.lordevex.edu.util.ImageLoader;
import com.lordevex.edu.util.PermissionUtils;
import com.lordevex.edu.util.UserSession;
import com.nd.base.AppContext;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.ToastUtils;
import com.nd.base.util.app.AppUtils;
import com.nd.base.util.permission.PermissionRequester;
import com.nd.update.UpdateManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import ui.dialog.CustomDialog;

/**
 * One onClick method serves every registered row, and the view fields below stay null until
 * onCreate has run initViews.
 */
public class SettingActivity extends CommonFragmentAty implements View.OnClickListener {

    public static String LOG_TAG = "VideoFeedbackActivity";
    /**
     * The same value is passed to the picker's forResult and checked in onActivityResult, so a
     * picked image is only handled while both use it.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * Starts this screen with returnUrl stored under the "url" extra.
     */
    public static void launch(Context context, String returnUrl) {

        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("url", returnUrl);
        // A context that is not an Activity has no task for the new screen to join, so Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case; from an Activity the screen opens in the
        // caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    public SettingBar nameBar, avatarBar, phoneBar, emailBar, deviceBar,
            exchangeBar, orderBar, testBar, feedbackBar, versionBar,
            updateBar, agreementBar, privacyBar, logoutBar, debugBar,
            aiBar, cacheBar, addressBar;
    public ImageView avatarImage;
    public TextView exitText;

    public LordeVexUserInfoBean userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.setting_activity);

        initViews();
    }

    /**
     * Views are bound first because the listener loop and bindUserInfo below dereference them.
     */
    public final void initViews() {
        View ivBackView = findViewById(R.id.ivBack);
        nameBar = findViewById(R.id.sb_setting_name);
        avatarBar = findViewById(R.id.sb_setting_avatar);
        avatarImage = findViewById(R.id.img_setting_avatar);
        phoneBar = findViewById(R.id.sb_setting_phone);
        emailBar = findViewById(R.id.sb_setting_email);
        deviceBar = findViewById(R.id.sb_setting_device);
        exchangeBar = findViewById(R.id.sb_setting_exchange);
        orderBar = findViewById(R.id.sb_setting_order);
        testBar = findViewById(R.id.sb_setting_test);
        feedbackBar = findViewById(R.id.sb_setting_feedback);
        versionBar = findViewById(R.id.sb_setting_version);
        updateBar = findViewById(R.id.sb_setting_update);
        agreementBar = findViewById(R.id.sb_setting_agreement);
        privacyBar = findViewById(R.id.sb_setting_privacy);
        logoutBar = findViewById(R.id.sb_setting_logout);
        debugBar = findViewById(R.id.sb_setting_debug);
        aiBar = findViewById(R.id.sb_setting_ai);
        cacheBar = findViewById(R.id.sb_setting_cache);
        exitText = findViewById(R.id.sb_setting_exit);
        addressBar = findViewById(R.id.sb_setting_address);

        LinearLayout debugLayout = findViewById(R.id.ll_debug);

        // The debug section is only made visible in debug builds; in other builds it keeps the
        // visibility given in the layout.
        if(AppBuildConfig.DEBUG) {
            debugLayout.setVisibility(View.VISIBLE);
        }

        // Read once per screen creation; changes saved later through UserSession are not reflected
        // in this field.
        userInfo = UserSession.getUser();

        ivBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both the avatar row and the avatar image are listed, so either one starts the same
        // permission flow; the exit entry is a TextView but shares this handler.
        int[] clickIds = {R.id.sb_setting_name, R.id.sb_setting_avatar,
                R.id.img_setting_avatar, R.id.sb_setting_phone,
                R.id.sb_setting_device, R.id.sb_setting_exchange,
                R.id.sb_setting_order, R.id.sb_setting_test,
                R.id.sb_setting_feedback, R.id.sb_setting_version,
                R.id.sb_setting_update, R.id.sb_setting_agreement,
                R.id.sb_setting_privacy, R.id.sb_setting_logout, R.id.sb_setting_debug,
                R.id.sb_setting_ai, R.id.sb_setting_cache, R.id.sb_setting_exit,
                R.id.sb_setting_email, R.id.sb_setting_address};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        // Runs last because it needs both the bound views and the userInfo snapshot read above.
        bindUserInfo();
    }

    /**
     * @description 触发选择图片
     */
    public final void openAlbum() {
        // Opens a single-image, photo-only picker with the camera off; the result returns to
        // onActivityResult under REQUEST_CODE_PICK_IMAGE, and maxSelectable(1) means only one URI
        // comes back.
        Matisse.from(SettingActivity.this)
                .choose(MimeType.ofImage(), false)  // Only show photo
                .countable(true)
                .capture(false)  // Enable/Disable the camera function
                .maxSelectable(1)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .showSingleMediaType(true)
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }
    /**
     * When the permissions are not yet held, an explanatory dialog comes first and the system
     * request only starts after the positive button; cancelling does nothing. When they are
     * already held, requestPermission is called directly and its success callback opens the album.
     */
    public void checkAvatarPermission() {
        if (!PermissionUtils.hasPermissions(PermissionRequester.getPermissions())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this)
                    .setMessage(AppUtils.getAppName(AppContext.getContext()) + PermissionRequester.getPermissionTip())
                    .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

        } else {
            requestPermission();
        }

    }

    /**
     * The outcome decides the next step: success opens the album, a plain denial does nothing so
     * the user can tap again, and a denial with "never ask again" shows showSettingDialog because
     * the system prompt will no longer appear.
     */
    public final void requestPermission() {

        PermissionRequester.PermissionCallback listener = new PermissionRequester.PermissionCallback() {
            @Override
            public void onRequestPermissionSuccess() {
                // 申请权限成功/权限已申请
                //之前因为权限申请通过了，进行的操作
                openAlbum();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permission) {

            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(List<String> permission) {
                // 申请权限失败
                // 弹出权限引导提示对话框，引导用户手动开启权限
                showSettingDialog();
            }
        };
        // Errors raised during the request go to onPermissionError, whose body is empty, so such
        // an error ends the flow with no message.
        RxErrorHandler errorHandler = RxErrorHandler.builder()
                .with(this)
                .responseErrorListener((context, t) -> onPermissionError(context, t))
                .build();
        PermissionRequester.requestPermissions(listener, new RxPermissions(this), errorHandler,
                PermissionRequester.getPermissions());
    }

    /** Asks first, then opens this app's system settings page where the permission can be granted. */
    private void showSettingDialog() {
        new CustomDialog.Builder(this)
                .setMessage("请在系统设置中开启相册权限")
                .setPositiveButton("去设置", (dialog, which) -> PermissionUtils.openAppSettings(this))
                .setNegativeButton("取消", null)
                .show();
    }
    @Override
    public void onClick(View v) {
        // Each branch matches an id registered in initViews; rows that open a page pass a URL from
        // UrlConfig to CommWebActivity.
        int viewId = v.getId();
        if (viewId == R.id.sb_setting_name) {  // 姓名

            CommWebActivity.start(activity, UrlConfig.nameUrl());

        } else if (viewId == R.id.sb_setting_avatar || viewId == R.id.img_setting_avatar) { // 头像

            checkAvatarPermission();

        } else if (viewId == R.id.sb_setting_phone) {  // 手机号
            // The phone number can't be changed from this screen; the user only gets a toast.
            ToastUtils.show("请联系老师修改");
        } else if (viewId == R.id.sb_setting_device) {  // 设备

            CommWebActivity.start(activity, UrlConfig.deviceUrl());

        } else if (viewId == R.id.sb_setting_exchange) { // 兑换码

            CommWebActivity.start(activity, UrlConfig.exchangeUrl());
        } else if (viewId == R.id.sb_setting_order) {  // 订单

            CommWebActivity.start(activity, UrlConfig.orderUrl());
        }  else if (viewId == R.id.sb_setting_address) {  // 地址

            CommWebActivity.start(activity, UrlConfig.addressUrl());

        } else if (viewId == R.id.sb_setting_test) {    // 测试

            Intent intent = new Intent(activity, NetworkDetectionActivity.class);
            activity.startActivity(intent);

        } else if (viewId == R.id.sb_setting_feedback) {  // 反馈

            VideoFeedbackActivity.start(activity, VideoFeedbackActivity.opinionType);

        } else if (viewId == R.id.sb_setting_agreement) {  // 协议

            openAgreement();

        } else if (viewId == R.id.sb_setting_update) { // 版本更新
            // The loading indicator is hidden only when the update check reports completion, so it
            // stays up until then.
            showDefaultLoading();
            //进行更新操作
            UpdateManager.with(activity)
                    .checkUpdate(new UpdateManager.OnCompleteListener() {

                        // Forwards to the activity's hideLoading; the lambda in onComplete finds
                        // this method first by name.
                        private void hideLoading() {
                            SettingActivity.this.hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            // runOnUiThread makes sure the view change happens on the main thread,
                            // whichever thread onComplete is called from.
                            runOnUiThread(() -> hideLoading());
                        }
                    });

        } else if (viewId == R.id.sb_setting_privacy) {

            CommWebActivity.start(activity, UrlConfig.privacyUrl());

        } else if (viewId == R.id.sb_setting_logout) {  // 注销申请

            CommWebActivity.start(activity, UrlConfig.logoutUrl());

        } else if (viewId == R.id.sb_setting_debug) {

            CommWebActivity.start(activity, UrlConfig.debugUrl());

        } else if (viewId == R.id.sb_setting_ai) {

            CommWebActivity.start(activity, UrlConfig.aiUrl());

        } else if (viewId == R.id.sb_setting_cache) {
            // Glide's memory cache is cleared as soon as the row is tapped, before and whatever
            // the answer to the dialog; Glide requires this call on the main thread, where onClick
            // runs. File deletion waits for confirmation.
            Glide.get(this).clearMemory();

            // 弹出清理选项
            new CustomDialog.Builder(activity)
                    .setMessage("清理缓存时，会同时删除 下载中、已下载学习资料，删除后无法恢复。")
                    .setTitle("提示")
                    .setPositiveButton("确定", this::confirmClearCache)
                    .setNegativeButton("取消", (dialog, which) -> cancelClearCache(dialog, which))
                    .showCustom(R.layout.token_timeout_dialog, SettingActivity::bindClearCacheDialog);

        } else if (viewId == R.id.sb_setting_exit) {

            // Confirming runs confirmLogout; cancelling only dismisses the dialog.
            new CustomDialog.Builder(activity)
                    .setMessage("确定要退出登录吗")
                    .setTitle("退出登录")
                    .setPositiveButton("确定", this::confirmLogout)
                    .setNegativeButton("取消", (dialog, which) -> cancelLogout(dialog, which))
                    .showCustom(R.layout.token_timeout_dialog, SettingActivity::bindLogoutDialog)
                    .setOnDismissListener(SettingActivity::onLogoutDialogDismissed);
        }
    }

    /**
     * The stored user is cleared before the SMS code screen starts, and this screen then finishes,
     * so it is no longer on the back stack behind the login screen.
     */
    private void confirmLogout(DialogInterface dialog, int which) {
        UserSession.clearUser();
        SmsCodeLauncher.start(activity, new StarterResultListener(this));
        activity.finish();
    }
    public static void cancelLogout(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    public static void bindLogoutDialog(View v) {
        // 自定义退出登录对话框布局
    }
    public static void onLogoutDialogDismissed(DialogInterface dialog) {   }

    /**
     * Deleting files can take time, so it runs on a new thread instead of the main thread, and the
     * dialog is dismissed at once without waiting for it.
     */
    private void confirmClearCache(DialogInterface dialog, int which) {
        // 只清理缓存
        new Thread(this::clearCache).start();
        dialog.dismiss();
    }
    public static void cancelClearCache(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    public static void bindClearCacheDialog(View v) {
        // 自定义对话框布局
    }
    public static void onPermissionError(Context context, Throwable t) {

    }
    /**
     * Runs on the worker thread started by confirmClearCache; the size is then recomputed and
     * shown on the main thread, because cacheBar may only be changed there.
     */
    private void clearCache() {
        CacheUtils.clearAllCache(this);

        runOnUiThread(this::updateCacheSize);
    }
    private void updateCacheSize() {
        cacheBar.setRightText(CacheUtils.getTotalCacheSize(this));
    }
    /**
     * Asks the server how many agreements the user has, then opens the agreement list when the
     * count is above zero and the single agreement page otherwise; for example a count of 3 opens
     * the list and 0 opens the single page.
     */
    public final void openAgreement() {
        showDefaultLoading();
        ApiClient.subscribe(ApiClient.getApi().getAgreementCount(UserSession.getUserId()), new DataCallback<MyRespCommon>() {
            @Override
            public void onFailure(String errorCode, String message) {
                Log.e(LOG_TAG, "获取协议数量网络请求失败: " + errorCode + ", " + message);
                ToastUtils.show("网络请求失败，请检查网络连接");
                // hideLoading is called here on failure and at the end of onSuccess, including
                // after a parse error, so the indicator comes down in each case.
                hideLoading();
            }

            @Override
            public void onSuccess(MyRespCommon response) {
                try {
                    // A reply with no integer "data" throws here. It is caught below with an
                    // error toast, and no page opens.
                    int agreementCount = response.data.getAsInt();

                    if (agreementCount > 0) {
                        // 启动成功对应的WebActivity
                        CommWebActivity.start(activity, UrlConfig.agreementListUrl());

                    } else {
                        // 启动失败对应的WebActivity
                        CommWebActivity.start(activity, UrlConfig.agreementUrl());
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "获取协议数量失败: " + e.getMessage());
                    ToastUtils.show("获取协议信息失败");
                }
                hideLoading();
            }
        });
    }

    /**
     * Copies the picked image to a cache file, shows it right away in avatarImage, then encodes
     * and uploads it. Any exception along the way, such as a file that can't be decoded, ends with
     * the "图片处理失败" toast and no upload.
     */
    public final void handleImageUri(Uri uri) {

        try {
            // 获取原始文件名
            String originalName = FileUtils.getFileName(this, uri);

            // 使用正确的方法确定扩展名
            String extension = "jpg"; // 默认

            // If getFileName returned null, the substring throws and the extension stays "jpg".
            try {
                // 提取扩展名（确保点号后的部分）
                extension = originalName.substring(originalName.lastIndexOf(".") + 1);
            } catch (Exception e) {
                // 保持默认值
            }

            // 创建缓存文件
            String savePath = FileUtils.getCachePath(this, extension);

            // 复制文件
            FileUtils.copyUriToFile(this, uri, savePath);

            // 显示图片
            Uri showUri = Uri.fromFile(new File(savePath));
            // The local preview is set before the upload starts, so it stays on screen even when
            // the upload later fails.
            avatarImage.setImageURI(showUri);

            // 读取图片文件并转换为Base64
            String encodedImage = encodeImageToBase64(savePath);
            // The name sent to the server is the cache file's name, not the original name read
            // from getFileName.
            String fileName = new File(savePath).getName(); // 获取文件名
            uploadAvatar(encodedImage, fileName);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only width and height; the
     * second decodes with a power-of-two inSampleSize. For 3000x2000 the halves are 1500 and 1000,
     * both at least 800, so scale becomes 2; 1000/2=500 is below 800, so the loop stops and the
     * image decodes at about 1500x1000.
     */
    public final String encodeImageToBase64(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int maxDim = 800;
        int scale = 1;
        // An image within 800 pixels on both sides, such as 640x480, keeps scale 1 and is decoded
        // at full size.
        if (options.outHeight > maxDim || options.outWidth > maxDim) {
            final int halfHeight = options.outHeight / 2;
            final int halfWidth = options.outWidth / 2;
            while ((halfHeight / scale) >= maxDim && (halfWidth / scale) >= maxDim) {
                scale *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which the JPEG output can't
        // store anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // decodeFile returns null for data it cannot decode; compress then throws, and
        // handleImageUri catches it.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Whatever the source format, the pixels are re-encoded as JPEG at quality 80, which
        // matches the image/jpeg prefix and fileType; NO_WRAP below keeps the Base64 text on one
        // line inside the data URI.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] imageBytes = baos.toByteArray();

        // The JPEG bytes are already copied out, so the bitmap's pixel memory can be freed before
        // the string is built.
        if (!bitmap.isRecycled()) {
            bitmap.recycle(); // 释放Bitmap内存
        }

        // 添加 Data URI 前缀
        return "data:image/jpeg;base64," +
                Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * Empty text in either argument stops before any request is made, with a toast posted to the
     * main thread.
     */
    public final void uploadAvatar(String base64Image, String fileName) {
        if (TextUtils.isEmpty(base64Image) || TextUtils.isEmpty(fileName)) {
            runOnUiThread(this::showUploadParamError);
            return;
        }

        // Building the body or the call may throw; that is logged and a retry toast is shown,
        // while errors reported by the server arrive in onFailure instead.
        try {
            // The token header is added by the API client.
            okhttp3.RequestBody body = RequestBodies.builder("imgBase64", base64Image)
                    .add("fileName", fileName)
                    .add("fileType", "image/jpeg")
                    .build();
            // Both callbacks arrive on the UI thread. Only code "0" counts as success; a missing
            // message falls back to an unknown-error text.
            ApiClient.subscribe(ApiClient.getApi().setHeadImg(body), new DataCallback<RespCommon>() {
                @Override
                public void onSuccess(RespCommon data) {
                    ToastUtils.show("头像更新成功");

                    // 更新本地用户信息
                    LordeVexUserInfoBean user = UserSession.getUser();

                    // The user is re-read from UserSession rather than taken from the userInfo
                    // field, so the saved copy starts from the current session data.
                    if (user != null) {
                        user.setHeadImg(fileName);
                    }

                    UserSession.saveUser(user);
                }

                @Override
                public void onFailure(String errorCode, String msg) {
                    ToastUtils.show("更新失败: " + (TextUtils.isEmpty(msg) ? "未知错误" : msg));
                }
            });

        } catch (Exception e) {
            Log.e(LOG_TAG, "上传未知异常", e);
            runOnUiThread(this::showUploadFailed);
        }
    }

    private void showUploadParamError() {
        Toast.makeText(this, "上传参数错误", Toast.LENGTH_SHORT).show();
    }

    private void showDataFormatError() {
        Toast.makeText(this, "数据格式错误", Toast.LENGTH_SHORT).show();
    }

    private void showUploadFailed() {
        Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
    }


    /**
     * Fills the rows from the userInfo snapshot: the cache size is always shown, but the name,
     * avatar, phone and version only when a user was stored.
     */
    public final void bindUserInfo() {

        cacheBar.setRightText(CacheUtils.getTotalCacheSize(this));
        if (userInfo != null ) {
            nameBar.setRightText(userInfo.getName());
            ImageLoader.loadImage(this, userInfo.getHeadImg(), avatarImage);
            phoneBar.setRightText(userInfo.getPhone());
            versionBar.setRightText(AppBuildConfig.VERSION_NAME);

            String userEmail = userInfo.getEmail();
            // The email row is made visible only for a non-empty email; otherwise it keeps its
            // layout visibility.
            if (!TextUtils.isEmpty(userEmail)) {
                emailBar.setVisibility(View.VISIBLE);
                emailBar.setRightText(userEmail);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, a different request code or null data ends here with nothing done.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> uris = Matisse.obtainResult(data);
            if (!uris.isEmpty()) {

                // Only the first URI is used, matching the picker's single selection.
                handleImageUri(uris.get(0));
            }
        }
    }
}
