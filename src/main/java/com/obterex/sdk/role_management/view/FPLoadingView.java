/*
 * Shows one static loading spinner, centred on the current activity's content view. showView adds
 * it and dismissView removes it. The static field marks it as shown and stops a second one from
 * being added.
 */
package com.obterex.sdk.role_management.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.Gravity;

import com.fun.sdk.base.FunSdk;
import com.lorlabex.tools.widget.KGLoading;

/** One loading spinner over the game while the role list loads. */
public final class FPLoadingView {
    private static KGLoading loading;

    public static void showView() {
        Activity activity = FunSdk.getActivity();
        // With no activity, or with a spinner already shown, nothing happens.
        if (activity == null || loading != null) {
            return;
        }
        loading = new KGLoading(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void dismissView() {
        // The field is cleared first, so a later showView can add a new spinner even when the old
        // one had no parent.
        KGLoading shown = loading;
        loading = null;
        if (shown != null && shown.getParent() instanceof ViewGroup) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
    }
}
