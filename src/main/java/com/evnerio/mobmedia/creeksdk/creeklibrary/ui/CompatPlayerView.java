/*
 * Overlays a player with one of three panels held in a ViewAnimator (loading, pausing or error),
 * chosen by updateCompatView from a PlayerStatus plus an integer code. The constructor inflates
 * the layout and looks up the panels, and the public setters and initData only forward to those
 * child views. While loading with the delay code, a 30-second timer is posted on this view. Each
 * other status removes the timer, and if it fires, the registered time-out listener receives this
 * view as its click source. The last code passed in is kept for getCode.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class CompatPlayerView extends FrameLayout {
    private PlayerErrorView mErrorView;
    private PlayerPausingView mPausingView;
    private ViewAnimator rootLayout;
    /**
     * Delay in milliseconds for postDelayed, so the time-out fires 30 seconds after the last
     * loading update that armed it.
     */
    private static final int interval = 30 * 1000;
    /**
     * Last errorCode given to updateCompatView, stored whatever the status.
     */
    private int code;
    /**
     * Child indexes passed to setDisplayedChild, so they must match the order of the animator's
     * children in the inflated layout.
     */
    public static final int PLAYER_LOADING_VIEW = 0;
    public static final int PLAYER_PAUSING_VIEW = 1;
    public static final int PLAYER_ERROR_VIEW = 2;

    /**
     * Codes compared with errorCode in updateCompatView: the delay code arms the time-out, the
     * network code changes the pausing text, and the offline code changes the end-state layout.
     */
    public static final int PLAYER_NORMAL_STATUS = 4096;
    public static final int PLAYER_OFFLINE_STATUS = 4097;
    public static final int PLAYER_LEAVE_STATUS = 4098;
    public static final int PLAYER_NET_WORK_ERROR_STATUS = 4099;
    public static final int PLAYER_LOADING_DELAY_STATUS = 4100;

    public CompatPlayerView(Context context) {
        this(context, null);
    }

    public CompatPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private View.OnClickListener mTimeOutListener;
    /**
     * Posted by startTime; when it runs it reports the time-out as a click on this view, and it
     * does nothing when no listener is set.
     */
    private final Runnable ConnectionFailure = new Runnable() {
        @Override
        public void run() {
            if (null != mTimeOutListener) {
                mTimeOutListener.onClick(CompatPlayerView.this);
            }
        }
    };

    /**
     * Inflates into this FrameLayout itself, so the lookups below search the new children; every
     * public method forwards to one of these views.
     */
    private void initView(Context context) {
        inflate(context, R.layout.gss_rescompat_player_view_layout, this);
        rootLayout = findViewById(R.id.va_root_layout);
        mPausingView = findViewById(R.id.pausing_view);
        mErrorView = findViewById(R.id.error_view);
        mErrorView.setLabelLayoutParamsInPlayerView();
    }

    public void initData(LifecycleOwner owner) {
        mErrorView.initData(owner);
    }

    public void setResumeListener(OnClickListener listener) {
        mPausingView.setResumeListener(listener);
    }

    public void setRefreshListener(OnClickListener listener) {
        mErrorView.setRefreshListener(listener);
    }

    public void setTimeOutListener(View.OnClickListener l) {
        mTimeOutListener = l;
    }

    /**
     * Example: LOADING with code 4100 shows the loading panel and arms the 30-second timer, while
     * LOADING with any other code only clears a pending timer. PLAYING hides the whole overlay but
     * still selects the loading panel, so the next time the overlay is shown the loading panel is
     * already in front.
     */
    public void updateCompatView(PlayerStatus status, int errorCode, String content) {
        code = errorCode;
        switch (status) {
            case LOADING:
                setVisibility(VISIBLE);
                startTime(errorCode == PLAYER_LOADING_DELAY_STATUS);
                rootLayout.setDisplayedChild(PLAYER_LOADING_VIEW);
                break;
            case PAUSING:
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_PAUSING_VIEW);
                mPausingView.setWaringText(errorCode == PLAYER_NET_WORK_ERROR_STATUS);
                break;
            case PLAYING:
                setVisibility(GONE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_LOADING_VIEW);
                break;

            case ERROR:
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_ERROR_VIEW);
                mErrorView.setRefreshable(true);
                mErrorView.setOfflineLayout(false);
                // The tip image depends on whether the text equals one of the localized error
                // messages; an empty or null label leaves the previous label in place.
                mErrorView.updateTipImage(isErrorText(content));
                if (!TextUtils.isEmpty(content)) mErrorView.setLabel(content);

                break;
            // Uses the same panel as ERROR but without refresh; unlike ERROR, an empty non-null
            // content still replaces the label.
            case END:
                setVisibility(VISIBLE);
                removeCallbacks(ConnectionFailure);
                rootLayout.setDisplayedChild(PLAYER_ERROR_VIEW);
                mErrorView.setRefreshable(false);
                mErrorView.updateTipImage(isErrorText(content));
                if (errorCode == PLAYER_OFFLINE_STATUS) {
                    mErrorView.setOfflineLayout(true);
                } else {
                    mErrorView.setOfflineLayout(false);
                }
                if (null != content) mErrorView.setLabel(content);
                break;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Always clears a pending time-out first, so repeated loading updates restart the 30 seconds
     * instead of stacking timers; with condition false it only cancels.
     */
    private void startTime(boolean condition) {
        removeCallbacks(ConnectionFailure);
        if (condition)
            postDelayed(ConnectionFailure, interval);
    }

    /**
     * Resource keys resolved through LanguageUtils at each comparison, so the match follows the
     * current language.
     */
    private final String[] mErrorTipsText = {"gss_res_channel_off_hint",
            "gss_res_authentication_error",
            "gss_res_rtm_login_error",
            "gss_res_get_channel_error",
            "gss_res_join_channel_error",
            "gss_res_channel_no_content"};

    /**
     * Returns true on the first key whose localized text equals content exactly, so case and
     * spacing must match.
     */
    private boolean isErrorText(String content) {
        for (String errorString : mErrorTipsText) {
            if (getString(errorString).equals(content))
                return true;
        }
        return false;
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }
}
