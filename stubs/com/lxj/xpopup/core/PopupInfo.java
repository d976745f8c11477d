// Stand-in for XPopup (com.lxj.xpopup), which no reachable registry serves: the options the
// Builder gives a popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public View atView;
    public boolean isDestroyOnDismiss;
    public boolean isViewMode;
    public boolean hasShadowBg = true;
    public int offsetX;
}
