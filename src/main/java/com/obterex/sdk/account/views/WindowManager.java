/*
 * Keeps one lazily created stack whose head is the visible window. showWindow hides the head,
 * pushes the new window and centres it over the current activity's decor view. popWindow and
 * closeAll both send each removed window through left(), which is where the user center's closing
 * is reported.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of the account windows: the top one is shown, the ones under it wait hidden. Going
 * back shows the one under it again; the user center's leaving the stack is reported as its
 * closing.
 */
public class WindowManager {
    private static WindowManager instance;
    private final Deque<BaseWindow> stack = new ArrayDeque<>();

    public static synchronized WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }

    /**
     * A null parent means no root view is attached; the current activity must exist when a window
     * is built.
     */
    static View inflate(int layoutId) {
        return LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(layoutId, null);
    }

    public int getStackSize() {
        return stack.size();
    }

    public void showWindow(WindowId id) {
        KGLog.i("sdk-log-account", "[WindowManager|showWindow] ", id);
        BaseWindow window = BaseWindow.createWindowById(id);
        // An id that createWindowById cannot build leaves the stack and the shown window
        // unchanged.
        if (window == null) {
            return;
        }
        // ArrayDeque's peek, push and poll all work on the head, so the head is the top window.
        BaseWindow top = stack.peek();
        if (top != null) {
            top.hide();
        }
        stack.push(window);
        show(window);
    }

    /** The top window leaves; the one under it shows again. */
    public void popWindow() {
        BaseWindow top = stack.poll();
        if (top == null) {
            return;
        }
        // The popped window is dismissed, whereas windows beneath it were only hidden and are
        // shown again without being rebuilt.
        top.dismiss();
        left(top);
        BaseWindow under = stack.peek();
        if (under != null) {
            show(under);
        }
    }

    /** Every window leaves. */
    public void closeAll() {
        BaseWindow window;
        while ((window = stack.poll()) != null) {
            // Windows under the top are already hidden, so only the showing one needs hiding.
            if (window.isShowing()) {
                window.hide();
            }
            left(window);
        }
    }

    public boolean isUserCenterInStack() {
        for (BaseWindow window : stack) {
            // showWindow does not reject duplicates, so several UserCenter windows can be stacked;
            // left() reports each one as it goes.
            if (window.windowId == WindowId.UserCenter) {
                return true;
            }
        }
        return false;
    }

    public void showUserCenter() {
        showWindow(WindowId.UserCenter);
    }

    private void left(BaseWindow window) {
        if (window.windowId == WindowId.UserCenter) {
            ObterexAccount.getInstance().onCloseUserCenter();
        }
    }

    private void show(BaseWindow window) {
        // ContextUtils.getCurrentActivity() must return an activity here, or getWindow() throws.
        Activity activity = ContextUtils.getCurrentActivity();
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
