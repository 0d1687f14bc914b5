package com.lorlabex.common.view.interfaces;

import android.view.View;

/** A tap on one of a window's buttons: the window and the button. */
public interface OnKGClickListener<T> {
    void onClick(T window, View view);
}
