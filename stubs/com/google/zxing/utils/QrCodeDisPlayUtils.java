// Stand-in for the vendored zxing scanner module's display helper (com.google.zxing.utils), which
// no registry serves.
package com.google.zxing.utils;

import android.content.Context;

public class QrCodeDisPlayUtils {
    public static int dip2px(Context context, int dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
