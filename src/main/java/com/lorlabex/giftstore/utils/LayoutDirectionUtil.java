package com.lorlabex.giftstore.utils;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;

/**
 * The layout direction of the store's windows, kept in the config (KGConfig.isLtr).
 */
public final class LayoutDirectionUtil {
    public static void setLayoutDirection(int direction) {
        KGGiftStore.get().getConfig().isLtr = direction != View.LAYOUT_DIRECTION_RTL;
    }
}
