/*
 * Stacks the chat list, a top label, a bottom bar, an error text and the follow guide in one
 * FrameLayout; children added later draw on top. setLive and setError switch between the list and
 * the error text. startShowingLabel and clearLabelAnimation share the hideLabel runnable, which
 * hides the label after LABEL_TIME.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GuideFollowLayout;

/**
 * The live room's chat page: the barrage list, the "back to the latest" bar, a fading label (for
 * greetings), the follow guide, and an error text where the chat is off.
 */
public class CompatChatView extends FrameLayout {
    public interface LabelOutListener {
        void onShowFollowGuide(String guideMsg);
    }

    private static final long LABEL_TIME = 3000;
    private final RecyclerView liveView;
    private final TextView smoothBar;
    private final TextView label;
    private final TextView errorView;
    private final GuideFollowLayout guideFollow;
    private LabelOutListener fadeOutListener;
    /**
     * A field so removeCallbacks can match the exact runnable that postDelayed queued.
     */
    private final Runnable hideLabel;

    public CompatChatView(Context context) {
        super(context);
        liveView = new RecyclerView(context);
        addView(liveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        label = new TextView(context);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        smoothBar = new TextView(context);
        smoothBar.setVisibility(GONE);
        addView(smoothBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideFollow = new GuideFollowLayout(context);
        guideFollow.setVisibility(GONE);
        addView(guideFollow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        hideLabel = () -> label.setVisibility(GONE);
    }

    public void setFadeOutListener(LabelOutListener listener) {
        fadeOutListener = listener;
    }

    public RecyclerView getLiveView() {
        return liveView;
    }

    public TextView getSmoothBar() {
        return smoothBar;
    }

    /**
     * Passes the lifecycle owner on to the follow guide; this view keeps no reference to it.
     */
    public void initData(LifecycleOwner owner) {
        guideFollow.initData(owner);
    }

    /** The follow guide for the channel's streamer, unless another tab shows; told to the listener as shown. */
    public void showGuideFollow(String guideInfo, boolean otherTab) {
        if (otherTab) {
            return;
        }
        // show() returns a String; the listener is told only when it is non-null, so it hears
        // nothing when the guide returns null.
        String streamId = guideFollow.show();
        if (streamId != null && fadeOutListener != null) {
            fadeOutListener.onShowFollowGuide(streamId);
        }
    }

    /**
     * Only true changes anything; the list is shown and the error hidden, undoing setError.
     */
    public void setLive(boolean live) {
        if (live) {
            errorView.setVisibility(GONE);
            liveView.setVisibility(VISIBLE);
        }
    }

    public void setError(String error) {
        errorView.setText(error);
        errorView.setVisibility(VISIBLE);
        liveView.setVisibility(GONE);
    }

    /**
     * Cancelling the pending hide first gives each new text the full 3000 ms: a label set at 0 ms
     * and replaced at 2000 ms hides at 5000 ms, not 3000 ms.
     */
    public void startShowingLabel(SpannableStringBuilder text) {
        removeCallbacks(hideLabel);
        label.setText(text);
        label.setVisibility(VISIBLE);
        postDelayed(hideLabel, LABEL_TIME);
    }

    public void clearLabelAnimation() {
        removeCallbacks(hideLabel);
        label.setVisibility(GONE);
    }

    /**
     * Does nothing until an adapter is set; otherwise it rebinds every row of the list.
     */
    public void refreshView() {
        if (liveView.getAdapter() != null) {
            liveView.getAdapter().notifyDataSetChanged();
        }
    }
}
