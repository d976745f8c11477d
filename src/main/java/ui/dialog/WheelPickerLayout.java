/*
 * A bottom popup for picking an integer range with two wheels. The setFirstRange and
 * setSecondRange calls fill each wheel with consecutive integers as decimal strings. The complete
 * button parses the two selected strings back into numbers. An inverted range calls onCancel and
 * leaves the popup open; a valid one calls onSelected and closes it. show needs a context that is
 * an Activity.
 */
package ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.widgetlibrary.R;
import com.cy.widgetlibrary.view.BottomPopupWindow;
import com.cy.widgetlibrary.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerLayout extends RelativeLayout {

    public interface OnWheelSelectedListener {
        void onSelected(int valueFrom, int valueTo);
        void onCancel();
    }

    private Context context;
    private View rootView;

    private TextView leftTitle;
    private WheelView wheelView1;
    private WheelView wheelView2;
    private TextView label1;
    private TextView label2;
    private View completeButton;

    /**
     * The same list instances are handed to the wheels, so entries match the wheel indices one to
     * one.
     */
    private List<String> items1 = new ArrayList<>();
    private List<String> items2 = new ArrayList<>();

    private OnWheelSelectedListener listener;

    public WheelPickerLayout(
            Context context, OnWheelSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // With attachToRoot true, inflate returns this layout itself, so rootView is the picker
        // and is what show places in the popup.
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.pop_wheel_choose, this, true);
        leftTitle = rootView.findViewById(R.id.pwv_left_title);
        wheelView1 = rootView.findViewById(R.id.wv1);
        wheelView2 = rootView.findViewById(R.id.wv2);
        label1 = rootView.findViewById(R.id.tvLabel1);
        label2 = rootView.findViewById(R.id.tvLabel2);
        completeButton = rootView.findViewById(R.id.pwv_btn_complete);
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure below is swallowed and the popup still dismisses, without a listener
                // call. An example is an empty list, where get throws.
                int index1 = wheelView1.getSeletedIndex();
                int index2 = wheelView2.getSeletedIndex();
                try {
                    int valueFrom = Integer.parseInt(items1.get(index1));
                    int valueTo = Integer.parseInt(items2.get(index2));
                    // Example: from 30 and to 20 gives onCancel and an early return, so the popup
                    // stays open; 20 and 30 give onSelected(20, 30) and a dismiss.
                    if (valueTo < valueFrom) {
                        // 范围无效时保持弹窗不关闭
                        listener.onCancel();
                        return;
                    }
                    listener.onSelected(valueFrom, valueTo);
                } catch (Exception e) {
                }
                dismiss();
            }
        });
    }

    /**
     * Both ends are inclusive: from 1 to 5 gives "1" to "5", and a from greater than to leaves the
     * wheel empty.
     */
    public void setFirstRange(int from, int to) {
        items1.clear();
        for (int i = from; i <= to; i++) {
            items1.add(i + "");
        }
        wheelView1.setItems(items1);
    }

    public void setSecondRange(int from, int to) {
        items2.clear();
        for (int i = from; i <= to; i++) {
            items2.add(i + "");
        }
        wheelView2.setItems(items2);
    }

    public void setLabels(String leftTitle, String firstLabel, String secondLabel) {
        this.leftTitle.setText(leftTitle);
        this.label1.setText(firstLabel);
        this.label2.setText(secondLabel);
    }

    private BottomPopupWindow popupWindow;

    public void show() {
        // The context cast throws ClassCastException for a non-Activity context. The popup is kept
        // so that dismiss can close it.
        popupWindow = BottomPopupWindow.show((Activity) context, rootView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // for noop
            }
        });
    }

    public void dismiss() {
        // Does nothing before show has been called.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
