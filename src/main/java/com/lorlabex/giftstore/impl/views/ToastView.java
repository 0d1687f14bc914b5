package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.content.Context;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;

/**
 * The store's toast: the text on the store's toast background, or on the one given.
 */
public final class ToastView {

    public static void show(Context context, String text) {
        IToast.show(context, text, UIUtil.getDrawableId(context, "sdk__toast_bg"));
    }

    public static void show(Activity activity, String text, int bgDrawableId) {
        IToast.show(activity, text, bgDrawableId);
    }
}
