package com.lorlabex.tools.widget;

/** Told when a view closes, with what it closed with (or null). */
public interface OnKGViewClosedListener {
    void onClosed(Object result);
}
