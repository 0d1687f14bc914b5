/*
 * Gives every RecyclerView item the same gap. The constructor converts both sizes from dp to
 * pixels once, and getItemOffsets then splits each size evenly over the item's two sides.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.util.SmartUtil;

/**
 * Space (in dp) around each item of a grid: horizontal on the sides, vertical above and below.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpaceItemDecoration(int horizontalDp, int verticalDp) {
        horizontal = SmartUtil.dp2px(horizontalDp);
        vertical = SmartUtil.dp2px(verticalDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Two neighbours add their halves to make the full gap, so 20px gives 10+10, while the
        // outer edges get only half. Integer division drops an odd pixel: 15px gives 7+7.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
