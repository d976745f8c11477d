/*
 * Second login step: takes the six-character SMS code for the phone given to launch and logs in
 * with it. Six one-character EditTexts in codeInputs have watchers that move focus forward, trim
 * extra characters, and spread a six-character entry in the first box across all boxes. Once the
 * last box fills, collectCode joins the boxes and verifyCode posts phone and code. A repeating
 * PeriodicRunner task shows a 60-second resend countdown measured from lastSendTime, which
 * resendCode resets after a successful send. dispatchKeyEvent moves focus back on delete, and
 * onDestroy stops the timer.
 */
package com.lordevex.edu.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import activity.lifecycle.ActivityStackManager;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.nd.activitystarter.ActivityLauncher;
import com.nd.base.AppContext;
import com.nd.base.api.client.ApiResponse;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.PeriodicRunner;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.main.widget.input.SimpleTextWatcher;
import com.lordevex.edu.net.bean.RespUserInfo;
import com.lordevex.edu.ui.web.CommWebActivity;
import com.lordevex.edu.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class LordevexSmsCodeLoginAty extends CommonFragmentAty {

    private TextView titleView;
    private PeriodicRunner countdown;
    private TextView loginTipView;
    private TextView resendView;
    private String phoneNumber;
    /**
     * Set when the screen opens, because the previous screen sends the SMS just before launching
     * this one. The countdown is worked out from this time on each tick, not decremented.
     */
    private long lastSendTime;

    private EditText digitInput1, digitInput2, digitInput3, digitInput4, digitInput5, digitInput6;
    private List<EditText> codeInputs = new ArrayList<>();

    /**
     * autoFilling and trimming stop the watchers from acting on their own setText calls, which
     * would otherwise re-enter onTextChanged.
     */
    private boolean autoFilling = false;
    private boolean trimming = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which shows this number and resends to it.
        phoneNumber = getIntent().getStringExtra("phone");
        setContentView(R.layout.activity_sms_login);
        initView();
    }

    private void initView() {
        findView(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginTipView = findViewById(R.id.tvLoginTip);
        loginTipView.setText("已发送至(+86)" + phoneNumber);

        resendView = findViewById(R.id.tvResend);
        lastSendTime = System.currentTimeMillis();
        countdown = new PeriodicRunner();
        // The task keeps running after the count reaches zero, setting the resend state again on
        // each tick until onDestroy stops it.
        countdown.startRepeating(new Runnable() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                // Counts whole seconds since the last send, rounding down: 12.7 s elapsed gives
                // 12, so 48 is shown. From 60 s on, the value passed is 0 or less and resend is
                // enabled.
                long diff = (current - lastSendTime) / 1000;
                updateCountdown((int) (60 - diff));
            }
        }, 1000);
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables and grays the view at once so it is not tapped twice; the response and
                // later ticks set its next state.
                resendCode();
                resendView.setText("重新获取");
                resendView.setTextColor(AppContext.getColor(R.color.loginGrayColor));
                resendView.setEnabled(false);
            }
        });

        setupCodeInputs();

        titleView = findViewById(R.id.tvScreenTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdown != null) {
            // Stopping the task here keeps it from updating the views of a destroyed activity.
            countdown.stop();
            countdown = null;
        }
    }

    private void updateCountdown(int seconds) {
        // Zero or below means the wait is over; resendCode's failure path also passes 0 so
        // resending is allowed again at once.
        if (seconds <= 0) {
            resendView.setText("重新获取");
            resendView.setTextColor(AppContext.getColor(R.color.themeColor));
            resendView.setEnabled(true);
        } else {
            resendView.setText("重新获取 (" + seconds + ")");
            resendView.setTextColor(AppContext.getColor(R.color.loginGrayColor));
            resendView.setEnabled(false);
        }
    }

    private void collectCode() {
        String code = "";
        // Joins the boxes in order, so 1,2,3,4,5,6 gives "123456". It returns without a request if
        // any box is empty, so verifyCode only receives a fully filled code.
        for (int i = 0; i < codeInputs.size(); i++) {
            String digit = codeInputs.get(i).getText().toString();
            if (TextUtils.isEmpty(digit)) {
                return;
            }
            code += digit;
        }
        verifyCode(code);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // This acts on key-down, before the delete is applied. Focus therefore moves back only
        // when the focused box was already empty, and never moves back from the first box.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                moveFocusToPrevious();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Matches the focused view by identity; when focus is outside the boxes, nothing matches and
     * focus stays where it is.
     */
    private void moveFocusToPrevious() {
        View currentFocus = getCurrentFocus();
        for (int i = 0; i < codeInputs.size(); i++) {
            EditText current = codeInputs.get(i);
            if (currentFocus == current) {
                if (i != 0) {
                    if (current.getText().length() == 0) {
                        codeInputs.get(i - 1).requestFocus();
                    }
                }
            }
        }
    }

    private void setupCodeInputs() {
        digitInput1 = findViewById(R.id.edit1);
        digitInput2 = findViewById(R.id.edit2);
        digitInput3 = findViewById(R.id.edit3);
        digitInput4 = findViewById(R.id.edit4);
        digitInput5 = findViewById(R.id.edit5);
        digitInput6 = findViewById(R.id.edit6);
        codeInputs.add(digitInput1);
        codeInputs.add(digitInput2);
        codeInputs.add(digitInput3);
        codeInputs.add(digitInput4);
        codeInputs.add(digitInput5);
        codeInputs.add(digitInput6);

        for (int i = 0; i < codeInputs.size(); i++) {
            final int index = i;
            final EditText input = codeInputs.get(index);
            input.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(String text) {
                    if (autoFilling) {
                        return;
                    }
                    // A six-character text in the first box, as from a paste or SMS autofill, is
                    // split one character per box. autoFilling makes every watcher, this one
                    // included, ignore those setText calls.
                    if (index == 0 && text != null && text.length() == 6) {
                        autoFilling = true;

                        // auto fill input boxes
                        for (int i = 0; i < codeInputs.size(); i++) {
                            codeInputs.get(i).setText(text.substring(i, i + 1));
                        }

                        autoFilling = false;

                        // submit code directly
                        hideKeyboard(activity);
                        // Runs after hideKeyboard, because hideKeyboard needs a focused view to
                        // get the window token.
                        input.clearFocus();

                        collectCode();
                        return;
                    }
                    // Skips the re-entry caused by the trimming setText below.
                    if (trimming) {
                        return;
                    }
                    // Keeps only the first character, so a box holding "37" is set back to "3".
                    // The call goes on with the longer text, which is still non-empty, so focus
                    // still advances.
                    if (text != null && text.length() > 1) {
                        trimming = true;
                        input.setText(text.substring(0, 1));
                        trimming = false;
                    }
                    if (!TextUtils.isEmpty(text)) {
                        // A filled box moves focus to the next box only if that box is empty; the
                        // last box submits instead.
                        if (index + 1 < codeInputs.size()) {
                            if (codeInputs.get(index + 1).length() == 0) {
                                codeInputs.get(index + 1).requestFocus();
                            }
                        } else {
                            collectCode();
                            hideKeyboard(activity);
                            input.clearFocus();
                        }
                    }
                }
            });
            // Gaining focus empties the box, so moving back to a box means retyping its character.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        input.setText("");
                    }
                }
            });
        }
        // Starts typing in the first box; through the focus listener this also empties it.
        codeInputs.get(0).requestFocus();
    }

    private void resendCode() {
        showDefaultLoading();
        RequestBuilder.getInstance()
                .buildRequest(ApiClient.getInstance().getService()
                        .sendLoginSms(
                                RequestBodies.pairBody("phone", phoneNumber)))
                .subscribe(new DataCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse data) {
                        // send success
                        hideLoading();
                        // Resetting to the current time makes the following ticks count down from
                        // 60 again.
                        lastSendTime = System.currentTimeMillis();
                        updateCountdown(60);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        hideLoading();
                        ToastUtils.showCustomToast(errorMsg);
                        updateCountdown(0);
                    }
                });
    }

    /**
     * The phone travels as the "phone" extra that onCreate reads; the listener receives this
     * screen's result through ActivityLauncher.
     */
    public static void launch(String phone, Activity activity, ActivityLauncher.LauncherResultListener listener) {
        Intent intent = new Intent(activity, LordevexSmsCodeLoginAty.class);
        intent.putExtra("phone", phone);
        ActivityLauncher.launch(activity, intent, listener);
    }

    /**
     * Does nothing when no view has focus, and any exception is printed and not rethrown.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure only the server message is shown, and the boxes keep their characters.
     */
    private void verifyCode(final String code) {

        RequestBody params = RequestBodies.builder("phone", phoneNumber)
                .add("code", code)
                .build();

        showDefaultLoading();

        RequestBuilder.getInstance()
                .buildRequest(ApiClient.getInstance().getService()
                        .login(params))
                .subscribe(new DataCallback<RespUserInfo>() {
                    @Override
                    public void onSuccess(RespUserInfo data) {
                        hideLoading();
                        if (data.data != null) {
                            UserSession.saveUser(data.data);
                        }
                        ToastUtils.showCustomToast("登录成功");
                        // If neither a web screen nor the main screen is in the activity stack,
                        // the main screen opens. Otherwise a user with an empty identity goes to
                        // the full-screen loginWhoUrl page. Every success then finishes this
                        // screen.
                        if (!ActivityStackManager.getInstance().hasActivityOf(CommWebActivity.class)
                                && !ActivityStackManager.getInstance().hasActivityOf(MainActivity.class)) {
                            MainActivity.start(activity);
                        } else if (data.data != null && TextUtils.isEmpty(data.data.identity)) {
                            // user has no identity yet
                            CommWebActivity.startFullScreen(activity, UrlConfig.loginWhoUrl());
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        hideLoading();
                        ToastUtils.showCustomToast(errorMsg);
                    }
                });
    }
}
