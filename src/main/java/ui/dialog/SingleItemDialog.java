/*
 * A centred dialog showing one line of text; tapping it reports index 0 to the listener and
 * dismisses. setContent works before or after the views exist. Content set earlier is stored and
 * applied in initViews, and content set later is written straight to the view.
 */
package ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cy.widgetlibrary.R;

public class SingleItemDialog extends CenterDialog {


    private CenterDialog.OnItemSelectedListener listener;

    public SingleItemDialog(Context context, CenterDialog.OnItemSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    private String content;

    private TextView contentView;

    @Override
    protected void initViews() {
        contentView = findViewById(R.id.tvContent);
        // Null or empty content leaves the layout's own text.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelected(0);
                    // Dismisses only when a listener is set, so with a null listener a tap neither
                    // reports nor closes.
                    SingleItemDialog.this.dismiss();

                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_single_item_pop;
    }

    public void setContent(String content) {
        this.content = content;
        // contentView is null until initViews runs during onCreate, so an early call only stores
        // the text.
        if (contentView != null) {
            contentView.setText(content);
        }
    }

}
