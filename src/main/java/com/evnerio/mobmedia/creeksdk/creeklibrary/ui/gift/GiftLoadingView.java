/*
 * Draws a looping loading indicator made of three slanted parallelograms side by side, whose three
 * colours rotate one step per frame. start() sets the enable flag and sends an immediate refresh
 * message. The handler invalidates the view, and onDraw paints using the widthX and measuredHeight
 * saved in onMeasure. onDraw then advances currentPosition and schedules the next refresh 500 ms
 * later, so the loop keeps running until stop() clears the flag and the pending messages. Window
 * attach, detach and visibility callbacks drive start and stop.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

public class GiftLoadingView extends View {
    private static final String TAG = "GiftLoadingView";
    private static final int MESSAGE_REFRESH = 1;

    // 总共3个
    private int[] colors = new int[]{
            getResources().getColor(R.color.gss_rescolor_33000000),
            getResources().getColor(R.color.gss_rescolor_4D120900),
            getResources().getColor(R.color.gss_rescolor_CC000000)
    };

    private static final int MAX_COUNT = 3;

    /**
     * Colour offset, kept in 0..MAX_COUNT-1. onDraw advances it on every draw, including draws the
     * system triggers and not only timer ticks.
     */
    private int currentPosition;
    private Paint mPaint;
    
    // 每个平行四边形横向占 widthX * 2
    private int widthX;
    private int measuredHeight;
    /**
     * True between start and stop. While it is false, onDraw paints nothing and schedules no
     * refresh, which is what ends the loop.
     */
    private boolean enable;

    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case MESSAGE_REFRESH:
                    // Drops any other refresh still queued, for example one posted by an extra
                    // onDraw, so at most one 500 ms timer chain stays alive.
                    GiftLoadingView.this.handler.removeCallbacksAndMessages(null);
                    invalidate();
                    break;
            }
        }
    };


    public GiftLoadingView(Context context) {
        this(context, null);
    }

    public GiftLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentPosition = 0;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        // Example: a 300 px wide view gives widthX 50, so each shape spans 100 px.
        widthX = getMeasuredWidth() / 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!enable) {
            return;
        }
        for (int i=0; i<MAX_COUNT; i++) {
            Path path = new Path();
            // A new Path starts at the origin, so this first lineTo runs along the top edge to the
            // shape's left x. For i = 1 and widthX 50 the corners are (100,0), (150,0), (200,h)
            // and (150,h): a top edge and a bottom edge each widthX long, with the bottom shifted
            // right by widthX.
            path.lineTo(widthX * i * 2, 0);
            path.lineTo(widthX * i * 2 + widthX, 0);
            path.lineTo(widthX * i * 2 + widthX * 2, measuredHeight);
            path.lineTo(widthX * i * 2 + widthX, measuredHeight);
            path.lineTo(widthX * i * 2, 0);
            // Rotates the palette. With currentPosition 1, shapes 0, 1 and 2 get colours 2, 0 and
            // 1, so each colour seems to move one shape to the right per frame.
            int index = i - currentPosition;
            if (index < 0) {
                index += MAX_COUNT;
            }
            mPaint.setColor(colors[index]);
            canvas.drawPath(path, mPaint);


        }
        currentPosition++;
        if (currentPosition > MAX_COUNT-1) {
            currentPosition = 0;
        }
        LogHelper.i(TAG, "onDraw: postInvalidateDelayed");

        // Schedules the next frame. Duplicate messages are collapsed when the handler runs.
        handler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 500);
    }

    public void setItemColors(int color1, int color2, int color3) {
        colors = new int[] {
                color1,
                color2,
                color3
        };
    }

    public void setLoadingColorsOrangeLight() {
        colors = new int[]{
                getResources().getColor(R.color.gss_rescolor_33000000),
                getResources().getColor(R.color.gss_rescolor_80000000),
                getResources().getColor(R.color.gss_rescolor_CC000000)
        };
    }

    public void setLoadingColorsLight() {
        colors = new int[]{
                getResources().getColor(R.color.gss_rescolor_1affa94d),
                getResources().getColor(R.color.gss_rescolor_33ffa94d),
                getResources().getColor(R.color.gss_rescolor_ffffa94d)
        };
    }


    public void setLoadingColorsDull() {
        colors = new int[]{
                getResources().getColor(R.color.gss_rescolor_33000000),
                getResources().getColor(R.color.gss_rescolor_80000000),
                getResources().getColor(R.color.gss_rescolor_CC000000)
        };
    }

    public void start(){
        // Starts only when the view itself and its window are visible and the loop is not already
        // running, so repeated calls never queue a second chain.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE && !enable) {
            LogHelper.i(TAG, "start: ");
            enable = true;
            handler.sendEmptyMessage(MESSAGE_REFRESH);
        }
    }

    public void stop() {
        enable = false;
        // Removing pending messages keeps a queued refresh from invalidating after stop.
        // currentPosition is kept, so a later start resumes from the same colour offset.
        handler.removeCallbacksAndMessages(null);
        LogHelper.i(TAG, "stop: ");
    }

    private boolean mAggregatedIsVisible;
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        LogHelper.i(TAG, "onVisibilityAggregated: isVisible = " + isVisible);
        // Acts only when the aggregated value changes, and only ever calls start. Becoming hidden
        // does not stop the loop here; start's own visibility checks decide.
        if (isVisible != mAggregatedIsVisible) {
            mAggregatedIsVisible = isVisible;
            start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogHelper.i(TAG, "onAttachedToWindow: ");
        if (!enable) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogHelper.i(TAG, "onDetachedFromWindow: ");
        // Stops before super so that no refresh message remains queued once the view leaves the
        // window.
        stop();
        super.onDetachedFromWindow();
    }
}
