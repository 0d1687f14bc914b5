/*
 * A PagerAdapter with one page for each group in the given array; a null array gives no pages.
 * Each page is built on demand as a RecyclerView in a five-column grid, whose StickerListAdapter
 * gets that group's stickers and the shared click listener. Pages are added to the container when
 * instantiated and removed when destroyed. The RecyclerView itself is the key object the pager
 * matches against its views.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.TypeInterface;

/**
 * The chat's sticker panel: one page a sticker group, its stickers in a grid.
 */
public class StickerViewPager extends PagerAdapter {
    private final Context context;
    private final TypeInterface[] groups;
    private final StickerListAdapter.OnItemClickListener listener;

    public StickerViewPager(Context context, TypeInterface[] groups, StickerListAdapter.OnItemClickListener listener) {
        this.context = context;
        // Replacing null with an empty array lets getCount return 0 instead of throwing.
        this.groups = groups != null ? groups : new TypeInterface[0];
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 5));
        grid.setAdapter(new StickerListAdapter(context, groups[position].getStickers(), listener));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
