/*
 * Moves the view by translation so the point first touched stays under the finger, keeping it
 * inside the parent's bounds. A touch that never moves past the system touch slop counts as a
 * click. onInterceptTouchEvent takes every gesture from the children, so onTouchEvent sees all of
 * it. performClick holds back the single-tap callback for DOUBLE_TAP_TIME, so a second tap within
 * that time can cancel it and report a double tap instead.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that can be dragged inside its parent; a tap and a double tap go to its listener.
 * initPosition puts it back where it started.
 */
public class DragView extends FrameLayout {
    public interface OnDragViewClickListener {
        void onDragViewClick(View view);

        void onDoubleViewClick(View view);
    }

    /**
     * Milliseconds; both the longest gap between two taps of a double tap and the delay before a
     * single tap is reported.
     */
    private static final long DOUBLE_TAP_TIME = 300;
    private OnDragViewClickListener listener;
    /**
     * Raw touch position minus the translation at ACTION_DOWN, so raw position minus this gives
     * the translation that keeps the same point under the finger.
     */
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Uptime of the tap that opened the double-tap window; reset to 0 after a double tap, so the
     * next tap opens a new window.
     */
    private long lastTapTime;
    private final int touchSlop;
    /**
     * Posted by performClick and removed there when a second tap arrives in time, so a double tap
     * never also reports a single tap.
     */
    private final Runnable singleTap = () -> {
        if (listener != null) {
            listener.onDragViewClick(this);
        }
    };

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragViewClickListener(OnDragViewClickListener listener) {
        this.listener = listener;
    }

    public void initPosition() {
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: raw X 500 with translation 100 gives downX 400; a move to raw X 530
                // then yields x 130.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // Once the slop is passed, dragging stays true for the rest of the gesture, so
                // small later moves still follow the finger.
                if (dragging || Math.abs(x - getTranslationX()) > touchSlop || Math.abs(y - getTranslationY()) > touchSlop) {
                    dragging = true;
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        // Keeps the translated left edge at or after the parent's 0 and the right
                        // edge at or before its width; with left 100, right 200 and parent width
                        // 1080, x is held in [-100, 880].
                        x = Math.max(-getLeft(), Math.min(x, parent.getWidth() - getRight()));
                        y = Math.max(-getTop(), Math.min(y, parent.getHeight() - getBottom()));
                    }
                    setTranslationX(x);
                    setTranslationY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never became a drag is a click.
                if (!dragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any OnClickListener set on the view.
        super.performClick();
        long now = android.os.SystemClock.uptimeMillis();
        removeCallbacks(singleTap);
        // Taps at uptime 1000 and 1200 differ by 200 < 300, so they make a double tap; the first
        // tap's pending single tap was removed just above.
        if (now - lastTapTime < DOUBLE_TAP_TIME) {
            lastTapTime = 0;
            if (listener != null) {
                listener.onDoubleViewClick(this);
            }
        } else {
            lastTapTime = now;
            postDelayed(singleTap, DOUBLE_TAP_TIME);
        }
        return true;
    }
}
