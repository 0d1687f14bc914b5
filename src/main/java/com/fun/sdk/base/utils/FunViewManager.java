package com.fun.sdk.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.widget.interfaces.IFunView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the fun base's views full size over FunSdk's activity and tells the registered callbacks
 * of each view shown (addView) and of each that leaves the window (removeView).
 */
public final class FunViewManager {
    private static final List<ViewLifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final List<IFunView> shownViews = new CopyOnWriteArrayList<>();

    public interface ViewLifecycleCallback {
        void addView(IFunView view);

        void removeView(IFunView view);
    }

    public static void registerViewLifecycleCallbacks(ViewLifecycleCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** On the UI thread; the view takes the focus, and with it the back key. */
    public static void showView(IFunView view) {
        Activity activity = FunSdk.getActivity();
        if (activity == null || view == null) {
            FunLog.w("[FunViewManager|showView] no activity or view");
            return;
        }
        activity.runOnUiThread(() -> {
            View realView = view.viewImpl();
            realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    shownViews.remove(view);
                    for (ViewLifecycleCallback callback : callbacks) {
                        callback.removeView(view);
                    }
                }
            });
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(realView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            shownViews.add(view);
            for (ViewLifecycleCallback callback : callbacks) {
                callback.addView(view);
            }
            realView.setFocusableInTouchMode(true);
            realView.requestFocus();
        });
    }

    /** Closes every shown view of this view id. */
    public static void closeAllView(String viewId) {
        for (IFunView view : shownViews) {
            if (viewId.equals(view.getViewId())) {
                view.closeCurrentView();
            }
        }
    }
}
