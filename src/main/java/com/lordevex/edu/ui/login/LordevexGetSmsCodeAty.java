/*
 * First login step: takes a phone number, requires the privacy box to be ticked, and asks the
 * server to send a login SMS. The get-code button's selected state only mirrors whether the typed
 * text passes StringUtils.isValidMobile, so requestSmsCode checks both the number and the tick box
 * again on every tap. If the box is unticked, ServiceTermDialog2 is shown instead of sending.
 * Agreeing there only ticks the box, so the user must tap again to send. After a successful send,
 * the code-entry screen opens with the phone, and this screen finishes once that screen returns a
 * result.
 */
package com.lordevex.edu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.nd.activitystarter.ActivityLauncher;
import com.nd.base.AppContext;
import com.nd.base.api.client.ApiResponse;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.SpanUtils;
import com.nd.base.util.StringUtils;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.main.widget.input.SimpleTextWatcher;
import com.lordevex.edu.ui.launch.ServiceTermDialog2;
import com.lordevex.edu.ui.web.CommWebActivity;

public class LordevexGetSmsCodeAty extends CommonFragmentAty {

    /**
     * These strings are both the visible link text and the titles of the web pages the links open.
     */
    private static String serviceTermTitle = "用户服务协议";
    private static String privacyTitle = "隐私协议";
    private static String checkHint = "勾选即代表您已阅读";
    private EditText phoneInput;
    private ImageView privacyCheck;
    private Button getCodeButton;
    private TextView privacyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_code);
        initView();
    }


    private void initView() {
        findView(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneInput = findViewById(R.id.etPhone);
        // The tick state lives in this ImageView's selected flag; requestSmsCode reads it and the
        // click handler and showPrivacyDialog set it.
        privacyCheck = findViewById(R.id.privacyCb);
        getCodeButton = findViewById(R.id.btnGainCode);
        privacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean newValue = !privacyCheck.isSelected();
                privacyCheck.setSelected(newValue);
            }
        });
        // Starts unselected because the input starts empty; the watcher below updates it on each
        // edit.
        getCodeButton.setSelected(false);
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                getCodeButton.setSelected(StringUtils.isValidMobile(text));
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        initPrivacyText();
        phoneInput.requestFocus();
    }

    private void initPrivacyText() {
        privacyText = findViewById(R.id.tvPrivacy);
        // Positions matter: the click callback opens the agreement for index 1 and the privacy
        // policy for index 3, while the hint at 0 and the separator at 2 do nothing. The colors
        // follow the same order, gray for plain text and black for the two titles.
        String[] privacyPieces = new String[]{
                checkHint,
                serviceTermTitle,
                "、",
                privacyTitle
        };
        int grayColor = AppContext.getResources().getColor(R.color.loginGrayColor);
        int blackColor = AppContext.getResources().getColor(R.color.loginBlackColor);
        SpannableString privacySpan = SpanUtils.spanWithClicks(
                privacyPieces,
                new int[]{grayColor, blackColor, grayColor, blackColor},
                new SpanUtils.IndexCallback() {
                    @Override
                    public void onIndexClick(int index) {
                        if (index == 1) {
                            CommWebActivity.startWithTitle(
                                    activity,
                                    UrlConfig.agreementUrl(),
                                    serviceTermTitle);
                        } else if (index == 3) {
                            CommWebActivity.startWithTitle(
                                    activity,
                                    UrlConfig.privacyUrl(),
                                    privacyTitle);
                        }
                    }
                });
        // Without LinkMovementMethod the TextView does not pass taps to its clickable spans, so
        // the two links would not open.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(privacySpan);
    }

    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        // Checked again here because the button's click handler runs whether or not the button is
        // selected.
        if (!StringUtils.isValidMobile(phone)) {
            showToast("手机号码不正确！");
            return;
        }
        if (!privacyCheck.isSelected()) {
            showPrivacyDialog();
            return;
        }
        // Both callbacks hide the loading view, so success and failure each clear it.
        showDefaultLoading();
        RequestBuilder.getInstance()
                .buildRequest(ApiClient.getInstance().getService().sendLoginSms(
                        RequestBodies.pairBody("phone", phone)))
                .subscribe(new DataCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse data) {
                        hideLoading();
                        // The phone is passed on so the next screen can show it and resend to it.
                        // Any result from that screen, whatever its code, finishes this one.
                        LordevexSmsCodeLoginAty.launch(phone, activity, new ActivityLauncher.LauncherResultListener() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        hideLoading();
                        ToastUtils.showCustomToast(errorMsg);
                    }
                });
    }

    private void showPrivacyDialog() {
        // Cancel leaves the box unticked; neither choice sends the request.
        ServiceTermDialog2.showDialog(activity, new ServiceTermDialog2.ServiceTermListener() {
            @Override
            public void onChoice(boolean agree) {
                if (agree) {
                    privacyCheck.setSelected(true);
                }
            }
        });
    }
}
