/*
 * Base for study screens that offers a shared exit-confirmation dialog and two window modes. The
 * modes toggle FLAG_FULLSCREEN, switching between a visible, transparent status bar for portrait
 * and a hidden one for landscape playback.
 */
package com.lordevex.edu.ui.study;

import android.content.DialogInterface;
import android.view.WindowManager;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import ui.dialog.CustomDialog;

public abstract class CommonStudyActivity extends CommonFragmentAty {

    public void showExitConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                .setMessage("学习要持之以恒，坚持学完吧!")
                .setPositiveButton("继续学习", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // The positive button's listener is empty, so only the negative button ends the activity,
        // by calling finish().
        builder.setNegativeButton("仍要退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    /**
     * Portrait layout: content under a transparent, visible status bar.
     */
    public void enterImmersiveMode() {
        // Clearing the flag undoes enterFullScreen before the status bar is set up again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupStatusBar();
    }

    /**
     * Landscape playback: the status bar is hidden.
     */
    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
