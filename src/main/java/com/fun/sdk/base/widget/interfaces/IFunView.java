package com.fun.sdk.base.widget.interfaces;

import android.view.View;

/** A view that FunViewManager shows over the game, known by its group and its id. */
public interface IFunView {
    View viewImpl();

    void closeCurrentView();

    String getGroupId();

    String getViewId();

    /** Whether the back key closes it. */
    boolean isCancelable();

    /** Whether it has left the window after being shown. */
    boolean isDetached();
}
