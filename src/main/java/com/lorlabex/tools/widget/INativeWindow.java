package com.lorlabex.tools.widget;

import android.view.View;

/**
 * A window that the SDK shows over the game's activity; KGWindowManager finds it by its group and
 * its identifier.
 */
public interface INativeWindow {
    /** Whether a back press goes on to the activity below after this window had it. */
    boolean isBackPressedThrough();

    void setBackPressedThrough(boolean backPressedThrough);

    View getRealView();

    /** Whether the window enters KGWindowManager when it is attached. */
    void setIsAddToWindowManager(boolean value);

    void onBackPressed();

    void closeCurrentWindow();

    /** Runs after the window is closed. */
    void setOnCloseCurrentWindow(Runnable onCloseCurrentWindow);

    String getWindowGroup();

    void setWindowGroup(String windowGroup);

    String getWindowIdentifier();

    void setWindowIdentifier(String windowIdentifier);

    void setWindowGroupAndId(String windowGroup, String windowIdentifier);

    boolean isCancelable();

    void setCancelable(boolean cancelable);

    boolean isDetached();

    boolean isCanClear();

    void setCanClear(boolean isCanClear);
}
