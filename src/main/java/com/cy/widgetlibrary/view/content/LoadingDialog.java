/*
 * A themed loading dialog whose message view callers can set text on. showDialog and dismissDialog
 * are guarded, so repeated or late calls do nothing.
 */
package com.cy.widgetlibrary.view.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cy.widgetlibrary.R;

/**
 * A spinner with a message; outside touches don't close it.
 */
public class LoadingDialog extends Dialog {
    private final Context owner;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        // Kept separately because, when a theme is given, Dialog.getContext returns a wrapper
        // rather than the Activity that the isFinishing check needs.
        owner = context;
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.tv_loading_message);
    }

    public TextView getMessageView() {
        return messageView;
    }

    /** Shows the dialog unless it is showing already or its activity is finishing. */
    public void showDialog() {
        if (isShowing() || (owner instanceof Activity && ((Activity) owner).isFinishing())) {
            return;
        }
        show();
    }

    public void dismissDialog() {
        if (!isShowing()) {
            return;
        }
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
