// Stand-in for the hjq AndroidProject template's ListDialog, which no registry serves: a bottom
// dialog listing the items; choosing one closes it and calls onItemSelected(dialog, index, item),
// the cancel button or back closes it and calls onCancel(dialog).
package com.hjq.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public final class ListDialog {
    private ListDialog() {
    }

    public interface OnItemSelectListener<T> {
        void onItemSelected(BaseDialog dialog, int position, T t);

        void onCancel(BaseDialog dialog);
    }

    public static final class Builder {
        private final Context context;
        private final List<Object> items = new ArrayList<>();
        private OnItemSelectListener<Object> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(List<?> list) {
            items.clear();
            items.addAll(list);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setListener(OnItemSelectListener<?> listener) {
            this.listener = (OnItemSelectListener<Object>) listener;
            return this;
        }

        private BaseDialog create() {
            final BaseDialog dialog = new BaseDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemSelected(dialog, position, items.get(position));
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(v -> dialog.cancel());
            root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            dialog.setOnCancelListener(d -> {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });
            return dialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
