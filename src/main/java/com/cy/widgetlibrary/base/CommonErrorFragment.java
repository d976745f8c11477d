/*
 * Shows an error screen whose icon and message depend on an error type and an optional error code,
 * with the retry words in the message turned into a tappable link. newInstance stores the type and
 * code in the arguments Bundle, and onCreate reads them back, so they survive when the system
 * re-creates the fragment. onViewCreated binds the icon and text views and then calls
 * updateContent, which picks the text and drawable and hands the text to setMessage. A tap on the
 * link calls the RetryListener passed to setListener. updateContent and setMessage use the bound
 * views, so they must run only after onViewCreated.
 */
package com.cy.widgetlibrary.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.R;

public class CommonErrorFragment extends Fragment {

    public static final int TYPE_NET = 1;
    public static final int TYPE_SERVER = 2;

    public int errorType;
    public String errorCode;

    public ImageView iconView;
    public TextView messageView;

    public interface RetryListener {
        void onRetry();
    }

    public RetryListener listener;

    public CommonErrorFragment() {
        // Required empty public constructor
    }

    // 创建实例的工厂方法
    public static CommonErrorFragment newInstance(int errorType, String errorCode) {
        CommonErrorFragment fragment = new CommonErrorFragment();
        Bundle args = new Bundle();
        args.putInt("errorType", errorType);
        args.putString("errorCode", errorCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_common_error, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as when the empty constructor is used directly, errorType stays 0 and
        // errorCode stays null, which leads to the generic message below.
        if (getArguments() != null) {
            errorType = getArguments().getInt("errorType");
            errorCode = getArguments().getString("errorCode");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iconView = view.findViewById(R.id.iv_error_icon);
        messageView = view.findViewById(R.id.tv_error_message);
        updateContent();
    }

    public final void updateContent() {
        String message;
        int iconRes;

        switch (errorType) {
            case TYPE_NET:
                message = "网络不太好，请稍后再试";
                iconRes = R.drawable.icon_error_net;
                break;

            case TYPE_SERVER:
                message = "服务器异常，请稍后再试";
                iconRes = R.drawable.icon_error_server;
                // Only server errors show the code, and only when it is non-empty. For example,
                // code "500" makes the message end with " [500]".
                if (errorCode != null && !errorCode.isEmpty()) {
                    message += " [" + errorCode + "]";
                }
                break;

            // Covers every type other than TYPE_NET and TYPE_SERVER, including the 0 left by
            // missing arguments.
            default:
                message = "加载失败，请稍后再试";
                iconRes = R.drawable.icon_error_content;
                break;
        }
        iconView.setImageResource(iconRes);
        setMessage(message);
    }

    public final void setMessage(String message) {
        String clickableText = "再试";
        // indexOf finds only the first occurrence. All three built-in messages contain this word,
        // so they always get the link; a custom message without it is shown as plain text.
        int startIndex = message.indexOf(clickableText);

        if (startIndex != -1) {
            SpannableString spannableString = new SpannableString(message);

            // For "网络不太好，请稍后再试" the word starts at index 9, so the spans cover the range 9 to 11
            // (end exclusive).
            int endIndex = startIndex + clickableText.length();

            // 使用橙色
            int orangeColor = Color.parseColor("#FFA500");
            spannableString.setSpan(new ForegroundColorSpan(orangeColor),
                                    startIndex, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // ClickableSpan paints in the default link colour. updateDrawState overrides this so
            // the link keeps the same orange underline set by the spans above.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // If no listener has been set, taps on the link do nothing.
                    if (listener != null) {
                        listener.onRetry();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FFA500"));
                    ds.setUnderlineText(true);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageView.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageView.setText(message);
        }
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }
}
