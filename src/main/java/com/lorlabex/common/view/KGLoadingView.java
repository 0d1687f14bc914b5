package com.lorlabex.common.view;

import android.content.Context;
import android.graphics.Color;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

/** A window that dims what is under it, takes its taps and shows a spinner in its middle. */
public class KGLoadingView extends KGViewGroup {
    public static KGLoadingView create(float scale) {
        return new KGLoadingView(KGTools.getActivity(), scale);
    }

    private KGLoadingView(Context context, float scale) {
        super(context);
        setBackgroundColor(Color.parseColor("#66000000"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(new KGLoading(context, scale), params);
    }
}
