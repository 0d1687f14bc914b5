/*
 * Overlays a state layer (spinner, image, label) on a four-column grid list, and the set...View
 * methods switch between list, loading, empty and error. Until one of them is called, both the
 * list and the state layer are visible, with the state layer on top. A tap on the label starts a
 * refresh only while the image is shown, that is in the empty or error state.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * A page of the gift panel (gifts or bag): its list, or a loading, empty or error state; a refresh
 * (the label tapped in the error state) goes to the listener.
 */
public class GiftPackedView extends FrameLayout {
    public interface OnRefreshListener {
        void OnRefresh();
    }

    private final RecyclerView recyclerView;
    private final LinearLayout stateView;
    private final ProgressBar progress;
    private final ImageView stateImage;
    private final TextView label;
    /**
     * Label text shown in the loading state; empty unless setLoadingLabel sets it.
     */
    private String loadingLabel = "";
    private boolean swipeRefresh;
    private OnRefreshListener onRefreshListener;

    public GiftPackedView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        stateImage = new ImageView(context);
        label = new TextView(context);
        stateView.addView(progress);
        stateView.addView(stateImage);
        stateView.addView(label);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label.setOnClickListener(v -> {
            // stateImage is visible only after setEmptyView or setErrorView, so taps in the
            // loading or list state are ignored.
            if (onRefreshListener != null && stateImage.getVisibility() == VISIBLE) {
                // Switches to loading before calling the listener, so a listener that reports an
                // error or the list at once is not overwritten.
                setLoadingView();
                onRefreshListener.OnRefresh();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoadingLabel(String loadingLabel) {
        this.loadingLabel = loadingLabel;
    }

    public void setLoadingView() {
        recyclerView.setVisibility(GONE);
        stateView.setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        stateImage.setVisibility(GONE);
        label.setText(loadingLabel);
    }

    /**
     * Hides the whole state layer but leaves its children's visibility as it was.
     */
    public void setListView() {
        recyclerView.setVisibility(VISIBLE);
        stateView.setVisibility(GONE);
    }

    public void setEmptyView(int drawable) {
        recyclerView.setVisibility(GONE);
        stateView.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        stateImage.setVisibility(VISIBLE);
        stateImage.setImageResource(drawable);
        // Clears the label, so callers wanting text call setLableText afterwards.
        label.setText("");
    }

    /**
     * setEmptyView has to run first because it clears the label; this then puts the error text
     * back.
     */
    public void setErrorView() {
        setEmptyView(android.R.drawable.stat_notify_error);
        label.setText(LanguageUtils.getInstance().getString("gss_res_network_error"));
    }

    public void setLableText(String text) {
        label.setText(text);
    }

    public void setSwipeRefresh(boolean refreshing) {
        swipeRefresh = refreshing;
        // true shows the spinner; false leaves it as it was rather than hiding it.
        progress.setVisibility(refreshing ? VISIBLE : progress.getVisibility());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }
}
