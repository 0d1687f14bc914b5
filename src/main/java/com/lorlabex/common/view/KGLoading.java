package com.lorlabex.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lorlabex.tools.KGTools;

/** The tools' spinner framed to put inside a view: 80 design units across at a scale above 0, the platform's size at 0. */
public class KGLoading extends FrameLayout {
    public static KGLoading create(float scale) {
        return new KGLoading(KGTools.getActivity(), scale);
    }

    KGLoading(Context context, float scale) {
        super(context);
        int size = scale > 0 ? Math.round(80 * scale) : LayoutParams.WRAP_CONTENT;
        addView(new com.lorlabex.tools.widget.KGLoading(context), new LayoutParams(size, size, Gravity.CENTER));
    }
}
