/*
 * A builder that lazily creates one Dialog for an Activity and configures it through chained
 * setters. The first setter call creates the dialog with Theme_CustomDialog, unless createDialog
 * was called first with another theme. Once the dialog exists, later createDialog calls have no
 * effect. show and dismiss act only when the dialog exists, its showing state calls for the
 * action, and the activity is not finishing.
 */
package com.cy.widgetlibrary.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cy.widgetlibrary.R;

/**
 * 使用builder，提供dialog创建的模具，来快速创建dialog的帮助类。
 * 自定义dialog构造器
 */
public class DialogHelper {

    // 上下文
    private Activity activity = null;
    // Dialog
    private Dialog dialog = null;

    public DialogHelper(Context context){
        // The cast means a non-Activity context throws ClassCastException here, before any dialog
        // is built.
        this.activity = (Activity) context;
    }

    private DialogHelper applyDefaultTheme() {
        return createDialog(R.style.Theme_CustomDialog);
    }

    /**
     * Only the first call has effect, so call this before any setter if a theme other than
     * Theme_CustomDialog is wanted.
     */
    public DialogHelper createDialog(int themeResId){
        if (dialog == null){
            dialog = new Dialog(activity, themeResId);
        }
        return this;
    }

    /**
     * 是否点击Dialog以外的地方取消当前Dialog
     * @param isCanceled 是否取消
     * @return DialogHelper
     */
    public DialogHelper setCanceledOnTouchOutside(boolean isCanceled) {
        if (dialog == null){
            applyDefaultTheme();
        }
        dialog.setCanceledOnTouchOutside(isCanceled);
        return this;
    }

    /**
     * 设置 Dialog 布局资源文件
     * @return DialogHelper
     */
    public DialogHelper setContentLayout(int layoutRes) {
        if (dialog == null){
            applyDefaultTheme();
        }
        dialog.setContentView(layoutRes);
        return this;
    }

    /**
     * 设置 Dialog View ，宽度默认充满可用屏幕，居中显示
     * @param view view
     * @return DialogHelper
     */
    public DialogHelper setView(View view) {
        // Full width, wrapped height and centred; see setViewWithSize.
        return setViewWithSize(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    /**
     * 设置 Dialog View ，宽度默认充满可用屏幕
     * @param view view
     * @return DialogHelper
     */
    public DialogHelper setViewWithGravity(View view, int gravity) {
        return setViewWithSize(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, gravity);
    }

    /**
     * width and height take MATCH_PARENT, WRAP_CONTENT or a pixel size. The view is set first so
     * the dialog's window exists before its attributes are edited.
     */
    public DialogHelper setViewWithSize(View view, int width, int height, int gravity) {
        if (dialog == null){
            applyDefaultTheme();
        }
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        dialogWindow.setGravity(gravity);
        // The edited params must be written back with setAttributes for the window to apply the
        // new size.
        dialogWindow.setAttributes(layoutParams);
        return this;
    }

    /**
     * 设置 Dialog 窗口动画
     * @param id anim
     * @return DialogHelper
     */
    public DialogHelper setWindowAnimations(int id) {
        if (dialog == null){
            applyDefaultTheme();
        }
        dialog.getWindow().setWindowAnimations(id);
        return this;
    }

    /**
     * 设置 Dialog show 时的事件监听器
     * @param listener showListener
     * @return DialogHelper
     */
    public DialogHelper setOnShowListener(DialogInterface.OnShowListener listener) {
        if (dialog == null){
            applyDefaultTheme();
        }
        // A null listener is skipped, so a listener set earlier can't be cleared through this
        // method.
        if (null != listener) {
            dialog.setOnShowListener(listener);
        }
        return this;
    }

    /**
     * 返回键是否能取消dialog
     * @param cancelable cancelable
     * @return DialogHelper
     */
    public DialogHelper setCancelable(boolean cancelable) {
        if (dialog == null){
            applyDefaultTheme();
        }
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置 Dialog dismiss 事件监听器
     * @param listener dismissListener
     * @return DialogHelper
     */
    public DialogHelper setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog == null){
            applyDefaultTheme();
        }
        if (null != listener) {
            dialog.setOnDismissListener(listener);
        }
        return this;
    }

    public boolean isShowing(){
        // Before any setter or createDialog call there is no dialog, so this reports false.
        if (dialog==null) return false;
        else return dialog.isShowing();
    }

    /**
     * 显示 Dialog
     */
    public void show() {
        // Does nothing if no setter has run yet, because no dialog exists. The finishing check
        // avoids showing over an activity that is going away.
        if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 关闭 Dialog
     */
    public void dismiss() {
        // Also skipped while the activity is finishing, so a dialog can still be showing after
        // this call.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
