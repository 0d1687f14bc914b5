/*
 * Grey, centred TextView that shows the fp_role_management__network_error string and runs a retry
 * Runnable when tapped.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;

/** Shown where the role list could not be had; a tap runs the retry given. */
public class NetWorkErrView extends TextView {
    private Runnable run;

    public NetWorkErrView(Context context) {
        super(context);
        // The listener reads run at tap time, so setRun may come after construction or replace the
        // retry later. While run is null, taps do nothing.
        setOnClickListener(v -> {
            if (run != null) {
                run.run();
            }
        });
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        NetWorkErrView view = new NetWorkErrView(context);
        view.setRun(run);
        view.setText(FunResUtil.getString("fp_role_management__network_error"));
        view.setTextColor(Color.parseColor("#666666"));
        view.setGravity(Gravity.CENTER);
        // The 400 x 100 size is in design-canvas units, which the given size adapter converts to
        // pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(sizeAdapter.realSize(400), sizeAdapter.realSize(100)));
        return view;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }
}
