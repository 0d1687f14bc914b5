/*
 * Stacks a header view, 0 px high at first, above a RecyclerView and forwards layout manager,
 * adapter and scrolling to the list. A downward drag longer than a quarter of this view's height,
 * while the list cannot scroll further up, is intercepted, and releasing it starts a refresh.
 * refreshing blocks a second onRefresh until the listener calls finishRefresh.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.refreshlayout.api.RefreshLayout;

/**
 * A RecyclerView under a header, refreshed by pulling the list down from its top (or by
 * autoRefresh): the refresh listener loads, then calls finishRefresh. Loading more is not offered.
 */
public class RefreshRecyclerView extends LinearLayout implements RefreshLayout {
    /**
     * Starts 0 px high; callers size or fill it through getRecycler_view_head.
     */
    private final View recycler_view_head;
    private final RecyclerView recyclerView;
    private OnRefreshListener onRefreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean refreshing;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates, the start of the pull distance.
     */
    private float downY;

    public RefreshRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recycler_view_head = new View(context);
        addView(recycler_view_head, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getRecycler_view_head() {
        return recycler_view_head;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /** Refreshes as if pulled; the listener is called even where pulling is off, as a load. */
    public void autoRefresh() {
        // A refresh already running, or no listener, makes this a no-op, so repeated pulls don't
        // stack loads.
        if (refreshing || onRefreshListener == null) {
            return;
        }
        refreshing = true;
        onRefreshListener.onRefresh(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Returns this so the listener can chain on the RefreshLayout.
        refreshing = false;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pull counts only when canScrollVertically(-1) is false, meaning the list is at its
        // top; with a height of 800 px the finger must move more than 200 px down from the down
        // point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && enableRefresh
                && !recyclerView.canScrollVertically(-1) && ev.getY() - downY > getHeight() / 4f) {
            // Once intercepted, the rest of the gesture, its ACTION_UP included, goes to this
            // view's onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP that reaches this view's own onTouchEvent refreshes while refresh is
        // enabled.
        if (event.getAction() == MotionEvent.ACTION_UP && enableRefresh) {
            autoRefresh();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
