package com.lorlabex.giftstore.impl.diveder;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of space px between the rows of a list: before every item of a horizontal list, above
 * every item but the first of a vertical one.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private int space;

    public RecyclerViewDivider(int space) {
        this.space = space;
    }

    public void updateLeft(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL) {
            outRect.top = parent.getChildAdapterPosition(view) > 0 ? space : 0;
        } else {
            outRect.left = space;
        }
    }
}
