/*
 * Shows a banner after a delay, plays its in-animation, hides it after its duration and then calls
 * the listener. show, shopAnimation and clearViewAnimation share two posted runnables on this
 * view's message queue: showNow schedules hide, and both hiding paths cancel it first. duration is
 * read when showNow runs, so setDuration counts if it is called before that moment.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A greeting banner that comes in, stays for its duration and goes out, then tells its listener.
 */
public class AnimationGhostView extends FrameLayout {
    public interface AnimationLister {
        void onAnimationEnd();
    }

    private AnimationLister lister;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Milliseconds the banner stays visible after showNow runs; 3000 unless setDuration changes
     * it.
     */
    private long duration = 3000;
    /**
     * Kept as one instance in a field because removeCallbacks matches by identity; a fresh lambda
     * at each call site would never cancel anything.
     */
    private final Runnable hide = this::hideNow;
    private final Runnable showNow = () -> {
        setVisibility(VISIBLE);
        if (inAnimation != null) {
            startAnimation(inAnimation);
        }
        postDelayed(hide, duration);
    };

    public AnimationGhostView(Context context) {
        super(context);
    }

    public AnimationGhostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationLister(AnimationLister lister) {
        this.lister = lister;
    }

    public void setAnimation(Animation inAnimation, Animation outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Shows the banner after delay ms; it goes after its duration. */
    public void show(long delay) {
        removeCallbacks(hide);
        // A negative delay is clamped to 0, so the banner shows on the next pass of the message
        // queue.
        postDelayed(showNow, Math.max(0, delay));
    }

    private void hideNow() {
        if (outAnimation != null) {
            startAnimation(outAnimation);
        }
        setVisibility(GONE);
        if (lister != null) {
            lister.onAnimationEnd();
        }
    }

    /** Ends the banner now (as its time were up). */
    public void shopAnimation() {
        // Cancels the scheduled hide so the listener is not told a second time when the timer
        // would have fired.
        removeCallbacks(hide);
        hideNow();
    }

    /**
     * Unlike shopAnimation, this cancels both a pending show and a pending hide and never calls
     * the listener.
     */
    public void clearViewAnimation() {
        removeCallbacks(showNow);
        removeCallbacks(hide);
        clearAnimation();
        setVisibility(GONE);
    }
}
