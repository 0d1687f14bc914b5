package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity, with its height: the part of the
 * window that the keyboard covers, seen on each layout of the window.
 */
public class KeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View decorView;
    private OnKeyBoardChangeListener listener;
    private int keyboardHeight;

    public KeyBoardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        unRegisterKeyBoardChangeListener();
        this.listener = listener;
        keyboardHeight = 0;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unRegisterKeyBoardChangeListener() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = decorView.getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        // A strip of a quarter of the screen or less is the navigation bar, not a keyboard.
        int height = covered > screenHeight / 4 ? covered : 0;
        if (height == keyboardHeight || listener == null) {
            return;
        }
        if (height > 0) {
            keyboardHeight = height;
            listener.keyBoardShow(height);
        } else {
            int last = keyboardHeight;
            keyboardHeight = 0;
            listener.keyBoardHide(last);
        }
    }
}
