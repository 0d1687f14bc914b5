package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

/** Told of a click in a row of a KGAdapter: the row's holder, the view clicked, the row's position. */
public interface OnItemClickListener {
    void onItemClick(KGHolder holder, View view, int position);
}
