/*
 * Builds a bottom-aligned white panel. Its header holds cancel, a centred label and confirm, and
 * below it sits one equal-width WheelView per adapter slot. The wheels exist only after
 * setWheelGroupAdapter, which creates them, wires each wheel's callbacks back to the adapter with
 * its index, and then calls bindWheels. Closing is delegated: dismiss only calls the listener that
 * DismissPopupWindow sets through setDismissListener, so nothing closes if no listener was set.
 */
package com.cy.widgetlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.widgetlibrary.utils.DensityUtils;

import java.util.List;

/**
 * Full-screen content for DismissPopupWindow: a bottom panel with cancel, a label and confirm
 * above a row of wheels. Subclasses supply the wheels' behaviour through WheelGroupAdapter.
 */
public class WheelPickerBase extends LinearLayout implements DismissPopupWindow.DismissAware {

    public interface WheelGroupAdapter {
        /** Returns true when the picker may close. */
        boolean onConfirm(TextView label, WheelView... wheels);

        void bindWheels(TextView label, WheelView... wheels);

        void onWheelChanged(View wheel, int wheelIndex, String item);

        void updateLabel(View wheel, int wheelIndex, String item);

        int getWheelCount();

        /** Items for the wheel at this position, or null when bindWheels sets them. */
        List<String> getItems(int wheelIndex);
    }

    private final TextView label;
    private final LinearLayout wheelRow;
    private WheelGroupAdapter adapter;
    /**
     * Starts empty rather than null, and is replaced whole each time an adapter is set.
     */
    private WheelView[] wheels = new WheelView[0];
    private PopupWindow.OnDismissListener dismissListener;

    public WheelPickerBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Taps on the panel must not reach this view, whose click closes the popup.
        panel.setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels, for example 36 at density 3. It is applied to all four sides of each
        // header text.
        int padding = DensityUtils.dpToPx(context, 12);
        TextView cancel = headerText(context, "取消", padding);
        label = headerText(context, "", padding);
        label.setGravity(Gravity.CENTER);
        TextView confirm = headerText(context, "确定", padding);
        header.addView(cancel);
        // Width 0 with weight 1 gives the label all the space left between cancel and confirm,
        // which keep their own widths.
        header.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(confirm);
        // Cancel always closes. Confirm closes only when the adapter's onConfirm returns true, so
        // the adapter can keep the picker open.
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            if (adapter != null && adapter.onConfirm(label, wheels)) {
                dismiss();
            }
        });

        wheelRow = new LinearLayout(context);
        panel.addView(header);
        panel.addView(wheelRow);
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView headerText(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Builds the adapter's wheels, each inside its own vertical LinearLayout of equal width,
     * then lets the adapter bind them.
     */
    public void setWheelGroupAdapter(final WheelGroupAdapter adapter) {
        this.adapter = adapter;
        wheelRow.removeAllViews();
        // The wheel count comes from the adapter. A second call drops the old holders through
        // removeAllViews and builds a fresh array.
        wheels = new WheelView[adapter.getWheelCount()];
        for (int i = 0; i < wheels.length; i++) {
            // Copied into a final local so each listener reports its own position, not the loop's
            // last value.
            final int wheelIndex = i;
            LinearLayout holder = new LinearLayout(getContext());
            holder.setOrientation(VERTICAL);
            wheelRow.addView(holder, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            WheelView wheel = new WheelView(getContext());
            holder.addView(wheel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(View view, int selectedIndex, String item) {
                    // onSelected only refreshes the label. onSelectionFinished first lets the
                    // adapter react and then refreshes the label, so updateLabel sees whatever
                    // onWheelChanged changed.
                    adapter.updateLabel(view, wheelIndex, item);
                }

                @Override
                public void onSelectionFinished(View view, int selectedIndex, String item) {
                    adapter.onWheelChanged(view, wheelIndex, item);
                    adapter.updateLabel(view, wheelIndex, item);
                }
            });
            List<String> items = adapter.getItems(i);
            // A null list leaves the wheel empty here, for bindWheels to fill.
            if (items != null) {
                wheel.setItems(items);
            }
            wheels[i] = wheel;
        }
        // Runs after the loop, so the adapter receives the complete array with any items from
        // getItems already set.
        adapter.bindWheels(label, wheels);
    }

    @Override
    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
