package com.lorlabex.tools.widget;

import android.content.Context;
import android.widget.ProgressBar;

/** A turning wheel shown while something loads. */
public class KGLoading extends ProgressBar {

    public KGLoading(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
