/*
 * Grey, centred TextView made by showEmpty, showing the fp_role_management__no_role string
 * resource.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;

/** Shown where the account has no role. */
public class EmptyView extends TextView {
    public EmptyView(Context context) {
        super(context);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        EmptyView view = new EmptyView(context);
        view.setText(FunResUtil.getString("fp_role_management__no_role"));
        view.setTextColor(Color.parseColor("#666666"));
        view.setGravity(Gravity.CENTER);
        // The 400 x 100 size is in design-canvas units, which the caller's size adapter turns into
        // pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(sizeAdapter.realSize(400), sizeAdapter.realSize(100)));
        return view;
    }
}
