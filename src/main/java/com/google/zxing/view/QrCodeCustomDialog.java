/*
 * Builds and shows a themed dialog whose title, message, buttons and divider are configured
 * through a Builder. The setters only store values on the Builder, and nothing is inflated until
 * show() or show(int) calls create. That call inflates either the given layout or the default one,
 * fills its views from the stored values and wires each button to its stored listener. Hidden
 * buttons, the single-button background and the cancellation rules are all decided at that point,
 * so setters called after show() affect only dialogs shown later.
 */
package com.google.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.utils.QrCodeDisPlayUtils;
import com.lordevex.module.qrcode.R;

public class QrCodeCustomDialog extends Dialog {

    public QrCodeCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public QrCodeCustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private View mViewLine;
        private TextView mpositiveButton;
        /**
         * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is
         * called; touches outside the dialog never cancel it.
         */
        private boolean isAllowBack = true;
        /**
         * Passed straight to View.setVisibility on the divider, so it must be VISIBLE, INVISIBLE
         * or GONE; left unset it is 0, which is View.VISIBLE.
         */
        private int displayLine;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The -1 sentinel makes create(int) inflate the default custom_dialog layout.
         */
        private QrCodeCustomDialog create() {
            return create(-1);
        }

        public Builder setCancelable(boolean isAllowBack) {
            this.isAllowBack = isAllowBack;
            return this;
        }

        public Builder setDisplayLine(int display) {
            this.displayLine = display;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resolves the resource through the Builder's context at call time, as the other
            // int-taking setters do.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the title using the given resource id.
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the title display
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The caller's layout needs the ids that create looks up: title, view_line, positiveButton
         * and negativeButton, plus message when a message is set. Any exception thrown while
         * building or showing is caught here.
         */
        public void show(int resLayout) {
            try {
                QrCodeCustomDialog dialog = create(resLayout);
                dialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Same as show(int) but with the default layout; a failure is printed as a stack trace.
         */
        public void show() {
            try {
                QrCodeCustomDialog dialog = create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private QrCodeCustomDialog create(int resLayout) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final QrCodeCustomDialog dialog = new QrCodeCustomDialog(context, R.style.CustomDialog);
            View layout;
            // Example: show(R.layout.x) passes that id and x is inflated, while show() passes -1
            // and custom_dialog is inflated.
            if (resLayout != -1) {
                layout = inflater.inflate(resLayout, null);

            } else {
                layout = inflater.inflate(R.layout.custom_dialog, null);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            mViewLine = layout.findViewById(R.id.view_line);
            // With no setDisplayLine call, the divider stays visible.
            mViewLine.setVisibility(displayLine);
            // set the positive button
            if (positiveButtonText != null) {

                mpositiveButton = layout.findViewById(R.id.positiveButton);
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener runs first with this dialog and
                                    // BUTTON_POSITIVE, and the dialog is then dismissed whatever
                                    // the listener did.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same order as the positive button: the listener gets
                                    // BUTTON_NEGATIVE, then the dialog is dismissed.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no negative button text is set, the negative button will be hidden
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                // 只有确定按钮时，加一个背景
                if (mpositiveButton != null) {
                    // mpositiveButton is assigned only when positive text was set, so when neither
                    // button has text no background is changed.
                    mpositiveButton.setBackgroundResource(R.drawable.dialog_one_button_selector);
                }
            }
            // set the content message
            if (!TextUtils.isEmpty(message)) {
                ((TextView) layout.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod
                        .getInstance());
                ((TextView) layout.findViewById(R.id.message)).setText(message);

            }
            // A null or empty message leaves the layout's message view as inflated; otherwise that
            // view scrolls its text.
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(isAllowBack);

            android.view.WindowManager.LayoutParams wrl = dialog.getWindow().getAttributes();
            wrl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            // Height wraps the content, and width is fixed at 280 dp converted to pixels by
            // QrCodeDisPlayUtils.dip2px.
            wrl.width = QrCodeDisPlayUtils.dip2px(context, 280);

            return dialog;

        }

    }

}
