/*
 * Shows a consent dialog for the service agreement and privacy policy and reports the user's
 * choice through ServiceTermListener. The constructor inflates the layout and looks up the views,
 * so onCreate can fill the title, wire the clicks and call refreshState. The agreed flag is the
 * only state that changes: tapping the agree row flips it, and refreshState redraws the check icon
 * and enables OK only while it is true. OK and Cancel both dismiss and then call onChoice with
 * true or false. The two name views open the matching web page and leave the dialog open.
 */
package com.lordevex.edu.ui.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarel.lordevex.R;
import com.nd.base.util.SpanUtils;
import com.lordevex.edu.config.UrlConfig;
import com.lordevex.edu.ui.web.CommWebActivity;

@SuppressLint("ValidFragment")
public class ServiceTermDialog2 extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView protocolNameView;
    private TextView privacyNameView;
    private View agreeLayout;
    private ImageView checkImage;
    private TextView cancelView;
    private TextView okView;
    /**
     * Starts false, so OK stays disabled until the agree row is tapped; showDialog builds a new
     * dialog each time, so every showing starts unticked.
     */
    private boolean agreed = false;
    private ServiceTermListener listener;

    public ServiceTermDialog2(Context context) {
        super(context, R.style.announce_dialog);
        // Views are found here rather than in onCreate, so the fields are already set when
        // onCreate and the click handlers use them.
        setContentView(R.layout.service_term_dialog);
        findViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String templateTitle = "示范课堂\n互联网平台服务协议及隐私协议";
        titleView.setText(templateTitle);

        String templateContent = null;
        if (!TextUtils.isEmpty(templateContent)) {
            contentView.setText(SpanUtils.indentLines(templateContent, '\t'));
        }

        setClickListeners();
        refreshState();
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        protocolNameView = findViewById(R.id.tv_protocol_name);
        privacyNameView = findViewById(R.id.tv_privacy_name);
        agreeLayout = findViewById(R.id.ll_agree);
        cancelView = findViewById(R.id.tv_cancel);
        okView = findViewById(R.id.tv_ok);
        checkImage = findViewById(R.id.iv_check);
    }

    /**
     * Keeps the icon and the OK button in step with agreed; it must run after every change to that
     * flag.
     */
    private void refreshState() {
        int imageId = agreed ? R.drawable.icon_choose_selected : R.drawable.icon_choose_unselected;
        checkImage.setImageResource(imageId);
        okView.setEnabled(agreed);
    }

    /**
     * Because the dialog is not cancelable, back presses and outside taps do not close it; only OK
     * or Cancel does, and those always report a choice to a set listener.
     */
    public static void showDialog(Activity activity, ServiceTermListener listener) {
        ServiceTermDialog2 dialog = new ServiceTermDialog2(activity);
        // 协议，隐私协议窗口不可取消
        dialog.setCancelable(false);
        if (listener != null) {
            dialog.setListener(listener);
        }
        dialog.show();
    }

    public void setListener(ServiceTermListener listener) {
        this.listener = listener;
    }

    private void setClickListeners() {
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                refreshState();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so anything the listener opens appears after this
                // dialog is gone.
                dismiss();
                if (listener != null) {
                    listener.onChoice(true);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChoice(false);
                }
            }
        });

        protocolNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the view's own text as the page title, so the title matches what the layout
                // shows.
                CommWebActivity.startWithTitle(
                        v.getContext(),
                        UrlConfig.agreementUrl(),
                        protocolNameView.getText().toString());
            }
        });

        privacyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommWebActivity.startWithTitle(
                        v.getContext(),
                        UrlConfig.privacyUrl(),
                        privacyNameView.getText().toString());
            }
        });
    }

    public interface ServiceTermListener {
        void onChoice(boolean agree);
    }
}
