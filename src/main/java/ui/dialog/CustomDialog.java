/*
 * Builds two-button message dialogs. The Builder gathers the title, message, button texts,
 * colours, listeners and flags, and buildCustom turns them into a CustomDialog in the UpdateDialog
 * style. It inflates either the built-in dialog_update layout or a caller layout handed to a
 * ViewInflatedCallback, then fills the views and wires each button to call its listener and then
 * dismiss. show and showCustom build and display the dialog, returning null instead of throwing if
 * anything fails. Window size is set last: content height, 280 dp wide.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.widgetlibrary.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context                           context;
        private String title;
        /**
         * 0 means keep the layout's own title colour; a colour is applied only when nonzero, so an
         * exact 0 colour value cannot be set. The same holds for positiveColor and negativeColor.
         */
        private int titleColor    = 0;
        /**
         * Defaults to 0, which is View.VISIBLE. It is applied to the divider, but the divider is
         * forced to GONE whenever either button is missing.
         */
        private int dividerVisibility;

        public int getTitleColor() {
            return titleColor;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * Resolved immediately through the builder's context, so a later setTitle replaces it, and
         * the reverse holds too.
         */
        public Builder setTitleResId(int titleResId) {
            title = context.getString(titleResId);
            return this;
        }

        private String positiveText;
        private String negativeText;
        private int positiveColor = 0;
        private int negativeColor = 0;
        private OnClickListener        positiveListener;
        private OnClickListener        negativeListener;
        /**
         * Filled in by buildCustom; the builder keeps these references after the dialog is built.
         */
        private TextView positiveButton;
        private TextView negativeButton;
        private View dividerView;
        private CharSequence message;
        /**
         * true gives the message a LinkMovementMethod so links can be clicked; false gives it a
         * ScrollingMovementMethod.
         */
        private boolean linkify                 = false;
        /**
         * Only tested against zero: any nonzero value centres the message horizontally, and the
         * value itself is never passed to setGravity.
         */
        private int messageGravity      = 0;
        private OnCancelListener       cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public int getNegativeColor() {
            return negativeColor;
        }

        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public int getPositiveColor() {
            return positiveColor;
        }

        public Builder setPositiveColor(int positiveColor) {
            this.positiveColor = positiveColor;
            return this;
        }

        /**
         * Passed to Dialog.setCancelable, so it controls the back key; touching outside never
         * cancels, whatever this is set to.
         */
        private boolean cancelable        = true;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        private CustomDialog buildDefault() {
            // -1 selects the built-in layout, and in that branch the null callback is never used.
            return buildCustom(-1, null);
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessageResId(int messageResId) {
            this.message = context.getText(messageResId);
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        /**
         * Any exception while building or showing is printed and turned into a null return, so
         * callers must check for null.
         */
        public Dialog show() {
            try {
                final CustomDialog dialog = buildDefault();
                dialog.show();
                return dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLinkify(boolean linkify) {
            this.linkify = linkify;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveText = context.getString(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            // Also forces cancelable to true, so the listener can fire. A setCancelable(false)
            // made earlier is overridden, and one made later turns cancelling off again.
            this.cancelable = true;
            return this;
        }

        public Builder setDividerVisibility(int dividerVisibility) {
            this.dividerVisibility = dividerVisibility;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeText = context.getString(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }
        /**
         * With a caller layout, the callback must be non-null, and the layout must hold the title,
         * view_line, positiveButton and negativeButton ids, because they are looked up without
         * null checks. The message id is needed only when a message or message gravity is set. The
         * callback runs before any builder values are applied, so the title, button texts and
         * visibilities it sets may be overwritten.
         */
        private CustomDialog buildCustom(int layoutId, final ViewInflatedCallback callback) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.UpdateDialog);
            View layout;
            if (layoutId != -1) {
                layout = inflater.inflate(layoutId, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                callback.onViewInflated(layout);
            } else {
                layout = inflater.inflate(R.layout.dialog_update, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // set the title

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // The title text is set even when title is null; the colour only when one was given.
            if (titleColor != 0) {
                ((TextView) layout.findViewById(R.id.title)).setTextColor(titleColor);
            }
            // dividerVisibility is applied first and may be overridden below when a button is
            // absent.
            dividerView = layout.findViewById(R.id.view_line);
            dividerView.setVisibility(dividerVisibility);
            // set the confirm button
            if (positiveText != null) {
                // Assigned to a TextView through the generic findViewById, so the view must be a
                // TextView.
                positiveButton = layout.findViewById(R.id.positiveButton);
                positiveButton.setText(positiveText);
                if (positiveColor != 0) {
                    positiveButton.setTextColor(positiveColor);
                }
                layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (positiveListener != null) {
                                        positiveListener.onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                                    }
                                    // Dismisses after the listener in every case, so a listener
                                    // cannot keep the dialog open. A null listener still closes
                                    // it.
                                    dialog.dismiss();
                                }
                            });

            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                negativeButton = layout.findViewById(R.id.negativeButton);

                negativeButton.setText(negativeText);
                if (negativeColor != 0) {
                    negativeButton.setTextColor(negativeColor);
                }
                layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (negativeListener != null) {
                                        negativeListener.onClick(dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                                    }
                                    dialog.dismiss();
                                }
                            });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
                if (positiveButton != null) {
                    // With only the positive button left, it gets the single-button background.
                    positiveButton.setBackgroundResource(R.drawable.dialog_one_button_selector);
                }
            }
            // A missing positive button leaves the negative button alone, with no background swap.
            if (positiveText == null || negativeText == null) {
                // 任一按钮缺失时隐藏分隔线
                dividerView.setVisibility(View.GONE);
            }

            // For a null or empty message, the message view keeps its layout text and movement
            // method.
            if (!TextUtils.isEmpty(message)) {
                if (linkify) {
                    ((TextView) layout.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod
                            .getInstance());
                } else {
                    ((TextView) layout.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod
                            .getInstance());
                }
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            //居中
            if (messageGravity != 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
            }
            dialog.setContentView(layout);
            // Tapping outside never cancels; the back key depends on cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Edits the window's current attributes object in place: height wraps the content and
            // width is dpIntToPx(280).
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().getAttributes().width = com.nd.base.DisplayUtil.dpIntToPx(280);
            return dialog;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The callback receives the inflated layout before the builder's values are applied;
         * failures give null, as in show.
         */
        public Dialog showCustom(int layoutId, final ViewInflatedCallback callback) {
            try {
                final CustomDialog dialog = buildCustom(layoutId, callback);
                dialog.show();
                return dialog;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }
}
