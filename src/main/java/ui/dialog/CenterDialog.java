/*
 * Base for dialogs that use the comment_dialog style, sit in the centre of the screen and span 65%
 * of the display width. onCreate sets the subclass layout from getLayoutId, sizes the window, and
 * only then calls initViews, so subclasses can find their views there.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cy.widgetlibrary.R;

public abstract class CenterDialog extends Dialog {

    public interface OnItemSelectedListener {
        public void onItemSelected(int index);
    }
    protected Context context;

    public CenterDialog(Context context) {
        super(context, R.style.comment_dialog);
        this.context = context;
    }

    private void adjustWidth() {
        Window window = this.getWindow();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width in pixels, truncated to an int: a 1080 px wide display gives 702 px. The height is
        // left as the style or layout sets it.
        params.width = (int) (display.getWidth() * 0.65);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        adjustWidth();
        initViews();
    }

    // 初始化视图
    protected abstract void initViews();

    // 获取布局文件的ID
    protected abstract int getLayoutId();
}
