/*
 * Connects a WebView's chrome events to the page UI: load progress drives a progress bar, and page
 * titles fill a title view unless they look like addresses. A file-input request opens a
 * MediaPickPopup in two steps: onShowFileChooser (API 21+) or an openFileChooser overload stores
 * the WebView's callback and shows the popup, then the host forwards its activity result to
 * onChooserResult, which turns the picked paths into file URIs and delivers them. Dismissing the
 * popup delivers null instead. The context must be a FragmentActivity because the popup is built
 * from it by a cast.
 */
package com.lordevex.edu.ui.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

public class WebChromeClientImpl extends WebChromeClient {
    private ProgressBar progressBar;
    private TextView titleView;
    private Context context;

    public WebChromeClientImpl(Context context) {
        this.context = context;
    }

    private MediaPickPopup chooser;
    // 用于选择图片的
    private ValueCallback<Uri> fileCallback;
    // for android 5
    private ValueCallback<Uri[]> filePathCallbacks;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // setProgressBar must be called before the first page load, as the bar is used here
        // without a null check.
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        String newTitle = (title == null)? "" : title;
        // 以 "http" 或 "about:" 开头的title是地址，不使用
        if (titleView != null && isPlainTitle(newTitle) && !TextUtils.isEmpty(title)) {
            titleView.setText(newTitle);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback left over from an earlier request is answered with null before the new one
        // replaces it, so no request is left unanswered.
        if (this.filePathCallbacks != null) {
            this.filePathCallbacks.onReceiveValue(null);
        }
        // A fresh popup is built for every request, and its dismiss listener cancels this request.
        chooser = new MediaPickPopup((FragmentActivity) context);
        chooser.setCancel(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deliverResult(null);
            }
        });
        this.filePathCallbacks = filePathCallback;
        if (fileChooserParams.isCaptureEnabled()) {
            chooser.selectMedia(1);
        } else {
            String acceptType[] = fileChooserParams.getAcceptTypes();
            boolean acceptsVideo = acceptType != null && acceptType.length > 0 && acceptType[0] != null && acceptType[0].contains("video");
            if (acceptsVideo) {
                chooser.selectMedia(3);
            } else {
                chooser.selectMedia(2);
            }
        }
        // Returning true tells WebView this client handles the chooser and will invoke
        // filePathCallback itself.
        return true;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * 判断是否为静态的标题，是则更新
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isPlainTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (title.startsWith("about:")) {
            return false;
        }
        if (title.startsWith("http")) {
            return false;
        }
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    /**
     * Entry point used before Android 5.0; acceptType and capture are ignored, and the popup opens
     * through popupDialog without a mode.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(null);
        }
        this.fileCallback = uploadMsg;
        showChooserDialog();
    }

    private void showChooserDialog() {
        // Unlike onShowFileChooser, this path reuses an existing popup and only replaces its
        // dismiss listener.
        if (chooser == null) {
            chooser = new MediaPickPopup((FragmentActivity) context);
        }
        chooser.setCancel(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                deliverResult(null);
            }
        });
        chooser.popupDialog();
    }

    private void deliverResult(Uri[] results) {
        // API 21+ answers only the array callback; older versions answer only the single-Uri
        // callback with the first picked file. Either callback is cleared after use so it is
        // answered once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallbacks != null) {
                if (results != null) {
                    filePathCallbacks.onReceiveValue(results);
                }
                else {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = null;
            }
        } else {
            if (fileCallback != null) {
                if (results != null && results.length > 0) {
                    fileCallback.onReceiveValue(results[0]);
                } else {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = null;
            }
        }
    }

    public void onChooserResult(int requestCode, int resultCode, Intent data) {
        if (chooser == null) {
            return;
        }
        // Does nothing before any chooser has been created; the popup reads the activity result
        // and then exposes the picked paths.
        chooser.onActivityResult(requestCode, resultCode, data);
        List<String> images = chooser.getImagePath();
        if (images != null && images.size() > 0) {
            Uri[] results = new Uri[images.size()];
            for (int i = 0; i < images.size(); i++) {
                results[i] = Uri.fromFile(new File(images.get(i)));
            }
            deliverResult(results);
        } else {
            deliverResult(null);
        }
    }
}
