package com.lorlabex.giftstore.utils;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

/**
 * A loading window over the store, in the store's window group, while a page waits for the server.
 */
public final class LoadingUtil {
    private static final String ID = LoadingUtil.class.getName();

    public static void showLoading() {
        if (KGWindowManager.getNativeWindow(ID) != null) {
            return;
        }
        KGLoadingView loadingView = KGLoadingView.create(KGGiftStore.SCALE);
        loadingView.setWindowGroup(KGGiftStore.GROUP_VIEW_ID);
        loadingView.setWindowIdentifier(ID);
        KGTools.showKGView(loadingView);
    }

    public static void hideLoading() {
        KGWindowManager.closeWindow(ID);
    }
}
