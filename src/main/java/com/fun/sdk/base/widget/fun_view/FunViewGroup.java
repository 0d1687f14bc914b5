package com.fun.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fun.sdk.base.utils.FunSizeAdapter;
import com.fun.sdk.base.widget.interfaces.IFunView;

/**
 * Base of the fun base's views, built in code: a RelativeLayout that FunViewManager shows over
 * the game, with sizes given on a design canvas (setAxureSize) and scaled by realSize. Its id is
 * its class name until it is set. T is the subclass, which the setters return.
 */
public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout implements IFunView {
    private String groupId = "";
    private String viewId = getClass().getName();
    private boolean cancelable;
    private boolean detached;
    private FunSizeAdapter sizeAdapter;
    private View backButton;

    public FunViewGroup(Context context) {
        super(context);
        setClickable(true);
    }

    @SuppressWarnings("unchecked")
    public T setGroupAndViewId(String groupId, String viewId) {
        this.groupId = groupId;
        this.viewId = viewId;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (T) this;
    }

    /** The view's own back button, whose path the back key then takes. */
    public void setBackButton(View backButton) {
        this.backButton = backButton;
    }

    /** The design canvas that realSize scales from. */
    public void setAxureSize(int width, int height) {
        sizeAdapter = FunSizeAdapter.obtain(width, height);
    }

    public int realSize(int designSize) {
        return sizeAdapter.realSize(designSize);
    }

    public float realSizeF(int designSize) {
        return sizeAdapter.realSizeF(designSize);
    }

    /** Called once the view has left the window. */
    protected void onDetached() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        onDetached();
    }

    /** A cancelable view closes on back, as its back button does where it has one; the back key goes no further. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (cancelable && event.getAction() == KeyEvent.ACTION_UP) {
                if (backButton != null) {
                    backButton.performClick();
                } else {
                    closeCurrentView();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Removes the view from its parent, at once on the UI thread, else posted to it. */
    @Override
    public void closeCurrentView() {
        Runnable close = () -> {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            post(close);
        }
    }

    @Override
    public View viewImpl() {
        return this;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getViewId() {
        return viewId;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public boolean isDetached() {
        return detached;
    }
}
