/*
 * Modal dialog for the service agreement and privacy terms. The constructor inflates the layout
 * and binds the views. onCreate sets the title and a coloured intro whose two titles open the
 * agreement pages, wires the listeners and applies the unchecked state. OK works only while the
 * agree row is toggled on and saves agreement before dismissing. Cancel dismisses and calls
 * ActivityStackManager's exitApp.
 */
package com.lordevex.edu.ui.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.util.SpanUtils;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;
import activity.lifecycle.ActivityStackManager;

@SuppressLint("ValidFragment")
public class ServiceTermDialog extends Dialog {
    private View agreeLayout;

    private TextView titleView;
    private TextView contentView;
    private TextView protocolNameView;
    private TextView privacyNameView;
    private TextView cancelButton;
    private TextView okButton;

    private ImageView checkIcon;

    /**
     * Starts false, so OK stays disabled until the agree row is tapped.
     */
    private boolean agreed = false;

    /**
     * These titles appear inside the intro text and are also passed as page titles to
     * CommWebActivity.
     */
    private static String USER_AGREEMENT_TITLE = "《用户服务协议》";
    private static String PRIVACY_AGREEMENT_TITLE = "《隐私协议》";
    private static String AGREEMENT_INTRO = "我们非常重视您的个人信息安全和隐私保护。为了更好地保障您的权益，请您认真阅读";
    private static String AGREEMENT_OUTRO = "的全部内容，如果您同意并接受全部条款，请点击下方“同意”按钮，开始使用我们的产品和服务。";

    private CharSequence buildAgreementText() {
        // Order matters: colours are given by position, and the click callback acts on indexes 1
        // and 2, which are the two titles in this array.
        String[] textList = {AGREEMENT_INTRO,
                USER_AGREEMENT_TITLE,
                PRIVACY_AGREEMENT_TITLE,
                AGREEMENT_OUTRO};

        // The intro and outro use loginBlackColor; both titles use themeColor.
        int goldColor = AppContext.getResources().getColor(R.color.themeColor);
        int loginBlackColor = AppContext.getResources().getColor(R.color.loginBlackColor);

        return SpanUtils.spanWithClicks(textList, new int[]{loginBlackColor, goldColor, goldColor, loginBlackColor}, new SpanUtils.IndexCallback() {
            @Override
            public void onIndexClick(int index) {
                if (index == 1) {
                    CommWebActivity.startWithTitle(getContext(), UrlConfig.agreementUrl(), USER_AGREEMENT_TITLE);
                } else if (index == 2) {
                    CommWebActivity.startWithTitle(getContext(), UrlConfig.privacyUrl(), PRIVACY_AGREEMENT_TITLE);
                }
            }
        });
    }

    private void bindListeners() {
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag. updateCheckState then swaps the icon and enables or
                // disables OK to match.
                agreed = !agreed;
                updateCheckState();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before dismiss, so the dismiss listener in LaunchActivity reads the
                // agreement as true.
                UserSession.setAgreeTerm(true);
                ServiceTermDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不同意退出 APP(所有 activity)
                ServiceTermDialog.this.dismiss();
                ActivityStackManager.getInstance().exitApp();
            }
        });

        // These name views open the same pages as the intro spans, using their own displayed text
        // as the page title.
        protocolNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommWebActivity.startWithTitle(v.getContext(), UrlConfig.agreementUrl(), protocolNameView.getText().toString());
            }
        });

        privacyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommWebActivity.startWithTitle(v.getContext(), UrlConfig.privacyUrl(), privacyNameView.getText().toString());
            }
        });
    }

    /**
     * Runs in the constructor right after setContentView, so every field is set before onCreate
     * and bindListeners use it.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        protocolNameView = findViewById(R.id.tv_protocol_name);
        privacyNameView = findViewById(R.id.tv_privacy_name);
        agreeLayout = findViewById(R.id.ll_agree);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        checkIcon = findViewById(R.id.iv_check);
    }

    private void updateCheckState() {
        checkIcon.setImageResource(agreed ? R.drawable.icon_choose_selected
                : R.drawable.icon_choose_unselected);
        okButton.setEnabled(agreed);
    }

    /**
     * The content view is set here rather than in onCreate, so bindViews has views to find.
     */
    public ServiceTermDialog(Context context) {
        super(context, R.style.announce_dialog);
        setContentView(R.layout.service_term_dialog_whole);
        bindViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence text = buildAgreementText();
        titleView.setText("互联网平台服务协议及隐私协议");
        // LinkMovementMethod lets the clickable spans receive taps. It is set only when the built
        // text is non-empty.
        if (!TextUtils.isEmpty(text)) {
            contentView.setText(text);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        bindListeners();
        // Applies the initial unchecked state, which disables OK.
        updateCheckState();
    }

    /**
     * Not cancelable, so Back and outside taps cannot close the dialog. A null listener is simply
     * not registered.
     */
    public static void show(Activity activity, DialogInterface.OnDismissListener listener) {
        ServiceTermDialog dialog = new ServiceTermDialog(activity);
        dialog.setCancelable(false);
        if (null != listener) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }
}
