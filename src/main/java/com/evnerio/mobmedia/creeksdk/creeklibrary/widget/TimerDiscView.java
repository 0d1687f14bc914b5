/*
 * Draws a filled wedge from 12 o'clock clockwise whose sweep is 360 times progress, while a
 * ValueAnimator runs progress from 1 down to 0 over animationLength. Starting again cancels any
 * running animator first. The listener hears only an animation that ran to its end, never one that
 * was cancelled.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A disc that empties over its animation length (the combo button's time left); its listener hears
 * when it is empty.
 */
public class TimerDiscView extends View {
    public interface TimerDiscAnimatorListener {
        void onTimerDiscAnimatorEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Milliseconds; read when an animation starts, so a change takes effect at the next start.
     */
    private long animationLength = 3000;
    /**
     * Fraction of the disc still drawn, from 1 down to 0; the last value stays drawn after a
     * cancel.
     */
    private float progress;
    private ValueAnimator animator;
    private TimerDiscAnimatorListener listener;

    public TimerDiscView(Context context) {
        this(context, null);
    }

    public TimerDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80FFA94D);
    }

    public void setTimerDiscAnimatorListener(TimerDiscAnimatorListener listener) {
        this.listener = listener;
    }

    public void setAnimationLength(long length) {
        animationLength = length;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void startProgressAnimation() {
        // Cancelling first stops an old animator from also writing progress or reaching the
        // listener.
        stopProgressAnimation();
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(animationLength);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Kept per animator, because ValueAnimator calls onAnimationEnd after
            // onAnimationCancel too.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onTimerDiscAnimatorEnd();
                }
            }
        });
        animator.start();
    }

    public void stopProgressAnimation() {
        if (animator != null) {
            // Clearing the field makes isRunning false at once.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        oval.set(0, 0, getWidth(), getHeight());
        // A start angle of -90 is 12 o'clock; progress 0.25 sweeps 90 degrees, a quarter wedge
        // ending at 3 o'clock, and useCenter true closes it to the centre.
        canvas.drawArc(oval, -90, 360 * progress, true, paint);
    }
}
