package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.widget.ListPopupWindow;

/**
 * The live screens' popup lists (settings menu, gift quantities).
 */
public class GSSListPopupWindow extends ListPopupWindow {
    public GSSListPopupWindow(Context context) {
        super(context);
    }

    public boolean isShow() {
        return isShowing();
    }
}
