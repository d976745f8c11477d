/*
 * Shows a bottom sheet of camera, photo, video and cancel options, asks for camera or storage
 * permission for the picked option, then starts a photo capture or a Matisse album picker. The
 * activity must pass its results to onActivityResult, which stores the chosen paths in imagePath
 * for request code 100 (album) or 101 (camera). The cancel listener runs when the sheet closes
 * without a picked option or when a permission is denied. The window is dimmed to half alpha while
 * the sheet shows.
 */
package com.lordevex.edu.ui.web

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.cy.widgetlibrary.view.BottomPopupWindow
import com.zalvarel.lordevex.R
import com.nd.base.util.permission.PermissionRequester
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import me.jessyan.rxerrorhandler.core.RxErrorHandler

/**
 * webView 相册选择
 *
 */
class MediaPickPopup(val context: FragmentActivity) {

    /**
     * Inflated once on the first popupDialog call and reused by later calls.
     */
    private lateinit var optionsView: View
    private var popupWindow: BottomPopupWindow? = null
    /**
     * Created on the first capture and read again in onActivityResult for request 101 to get the
     * photo's path.
     */
    private lateinit var mediaStoreCompat: MediaStoreCompat
    public var cancel: PopupWindow.OnDismissListener? = null
    /**
     * Holds the last picked paths; a later empty or cancelled result leaves the previous value in
     * place.
     */
    var imagePath: List<String>? = null
    // Set when an option closes the popup, so that closing does not count as a cancel.
    private var optionPicked = false

    /**
     * Type 1 takes a photo, 3 opens the album for videos and any other value opens it for images,
     * once the matching permission is granted.
     */
    fun selectMedia(type: Int) {
        checkPermission(type)
    }

    /**
     * 申请权限
     */
    private fun checkPermission(type: Int) {
        val permissionCallback = object : PermissionRequester.PermissionCallback {
            override fun onRequestPermissionSuccess() {
                if (type == 1) {
                    takePhoto()
                } else {
                    openAlbum(type == 3)
                }
            }

            // A denied permission opens nothing, leaves imagePath unchanged and calls cancel.
            override fun onRequestPermissionFailure(permissions: MutableList<String>?) {
                cancel?.onDismiss()
            }

            override fun onRequestPermissionFailureWithAskNeverAgain(permissions: MutableList<String>?) {
                cancel?.onDismiss()
            }
        }
        // Errors from the permission request go to a listener that drops them.
        val errorHandler = RxErrorHandler.builder().with(context)
            .responseErrorListener(NoOpErrorHandler)
            .build()
        if (type == 1) {
            PermissionRequester.requestCameraPermission(permissionCallback, RxPermissions(context), errorHandler)
        } else {
            PermissionRequester.requestStoragePermission(permissionCallback, RxPermissions(context), errorHandler)
        }
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // Created once; the authority given to the capture strategy is the package name followed
        // by ".fileprovider".
        if (!::mediaStoreCompat.isInitialized) {
            mediaStoreCompat = MediaStoreCompat(context).apply {
                setCaptureStrategy(CaptureStrategy(true, "${context.packageName}.fileprovider"))
            }
        }
        mediaStoreCompat.dispatchCaptureIntent(context, 101)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val paths = Matisse.obtainPathResult(data)
            if (paths.isNotEmpty()) {
                imagePath = paths
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val imagePath = mediaStoreCompat.currentPhotoPath
            this.imagePath = listOf(imagePath)
        }
    }

    /**
     * Changing the whole window's alpha dims the activity behind the sheet; popupDialog sets 0.5
     * and the dismiss listener restores 1.
     */
    private fun setWindowAlpha(alpha: Float) {
        val attributes = context.window.attributes
        attributes.alpha = alpha
        context.window.attributes = attributes
    }

    /**
     * 打开相册
     */
    private fun openAlbum(isVideo: Boolean) {
        // Only one media type is offered per launch; up to 9 images or 1 video may be chosen, and
        // the result returns to the activity under request code 100.
        Matisse.from(context)
            .choose(if (isVideo) MimeType.ofVideo() else MimeType.ofImage())
            .showSingleMediaType(true)
            .countable(true)
            .maxSelectablePerMediaType(9, 1)
            .spanCount(4)
            .imageEngine(GlideEngine())
            .originalEnable(true)
            .forResult(100)
    }

    fun popupDialog() {
        // Click listeners are set together with the inflation, so repeated calls do not add them
        // again.
        if (!::optionsView.isInitialized) {
            optionsView = LayoutInflater.from(context).inflate(R.layout.media_options_layout, null)
            optionsView.findViewById<View>(R.id.tvCamera).setOnClickListener {
                // The flag is set before dismiss because dismissing runs the dismiss listener,
                // which reads it.
                optionPicked = true
                popupWindow?.dismiss()
                checkPermission(1)
            }
            optionsView.findViewById<View>(R.id.tvPhoto).setOnClickListener {
                optionPicked = true
                popupWindow?.dismiss()
                checkPermission(2)
            }
            optionsView.findViewById<View>(R.id.tvVideo).setOnClickListener {
                optionPicked = true
                popupWindow?.dismiss()
                checkPermission(3)
            }
            optionsView.findViewById<View>(R.id.tvCancel).setOnClickListener { popupWindow?.dismiss() }
        }
        if (popupWindow == null) {
            popupWindow = BottomPopupWindow(context, null, optionsView).apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Each option dismisses first; cancel is called only when no option was picked, and
                // the picked option answers through its own result.
                setOnDismissListener {
                    setWindowAlpha(1f)
                    if (!optionPicked) this@MediaPickPopup.cancel?.onDismiss()
                    optionPicked = false
                }
            }
        }
        popupWindow?.showAtBottom()
        setWindowAlpha(0.5f)
    }
}
