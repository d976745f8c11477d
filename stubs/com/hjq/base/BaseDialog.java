// Stand-in for the hjq AndroidProject template's BaseDialog (com.hjq.base), which no registry
// serves: the dialog type its dialogs hand to their listeners.
package com.hjq.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
