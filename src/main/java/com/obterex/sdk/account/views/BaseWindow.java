/*
 * Base popup for the account screens, which live on a stack held by WindowManager. The operation
 * flag tells a dismissal this class asked for apart from one started elsewhere, and the latter is
 * rerouted to back(). back() pops the stack only when another window remains or the subclass
 * allows closing. createWindowById builds the concrete screen for a WindowId.
 */
package com.obterex.sdk.account.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import dw.sdk.account.R;

public abstract class BaseWindow extends PopupWindow {
    protected WindowId windowId;
    private View view;

    private enum Operation {
        None,
        Back,
        Hide
    }

    /**
     * None means any dismiss() call is external; Back or Hide lets the next dismiss() really close
     * the popup.
     */
    private Operation operation;

    public BaseWindow(View contentView, WindowId windowId) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view = contentView;
        this.windowId = windowId;
        operation = Operation.None;

        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // Swallow touches that fall outside the content view
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                view.getHitRect(rect);
                return !rect.contains((int) event.getX(), (int) event.getY());
            }
        });

        ImageButton backButton = contentView.findViewById(R.id.com_obterex_sdk_account_back_button);
        if (backButton != null) {
            // Checked once at construction: with an empty stack the back button is hidden and gets
            // no listener.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                    }
                });
            }
        }
    }

    /**
     * Returns null for any id without a case here.
     */
    public static BaseWindow createWindowById(WindowId id) {
        switch (id) {
            case MainLogin:
                return new MainLoginWindow();

            case EmailLogin:
                return new EmailLoginWindow();

            case Register:
                return new RegisterWindow();

            case BindAccount:
                return new BindAccountWindow();

            case BindAccountWithEmail:
                return new BindAccountWithEmailWindow();

            case ResetPassword:
                return new ResetPasswordWindow();

            case ChangePassword:
                return new ChangePasswordWindow();

            case SwitchAccount:
                return new SwitchAccountWindow();

            case UserCenter:
                return new UserCenterWindow();

            case SwitchToBoundAccount:
                return new SwitchToBoundAccountWindow();

            case AccountMismatch:
                return new AccountMismatchWindow();

            default:
                return null;
        }
    }

    /**
     * Hook run after each showAtLocation; subclasses refresh their content here.
     */
    public void reload() { }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        reload();
    }

    @Override
    public void dismiss() {
        // After a real close the flag returns to None, so a later external dismiss is again routed
        // to back().
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            back();
        }
    }

    protected void back() {
        // For example, with one window on the stack and canBeClosedByUser false, nothing happens
        // and the window stays open.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
        }
    }

    protected void hide() {
        // Setting Hide first makes dismiss() close the popup directly, without popping the stack.
        setOperation(Operation.Hide);
        dismiss();
    }

    private synchronized void setOperation(Operation op) {
        this.operation = op;
    }

    protected boolean canBeClosedByUser() {
        return false;
    }
}
