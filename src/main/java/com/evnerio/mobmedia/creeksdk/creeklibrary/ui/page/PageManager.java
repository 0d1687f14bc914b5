/*
 * The streaming screen: a container over the game's activity that holds a stack of pages. openPage
 * puts a page on top (or brings back the one of that id, dropping those above it); back drops the
 * top page and starts the one below with what the dropped page left in its backObject; the screen
 * closes when the last page goes. The activity's resume and pause reach the page on top.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import java.util.ArrayDeque;
import java.util.Iterator;

public class PageManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "PageManager";

    private static PageManager sInstance;

    private Activity mActivity;
    private FrameLayout mContainer;
    private final ArrayDeque<BasePage> mPages = new ArrayDeque<>();

    public static synchronized PageManager getInstance() {
        if (sInstance == null) {
            sInstance = new PageManager();
        }
        return sInstance;
    }

    /**
     * Puts the empty screen over the activity's content, growing out of the entry's rectangle when
     * one is given.
     */
    public void show(Activity activity, Rect entry) {
        if (mContainer != null) {
            if (mActivity == activity) {
                return;
            }
            close();
        }
        mActivity = activity;
        mContainer = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (entry != null && !entry.isEmpty()) {
            ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f, entry.exactCenterX(), entry.exactCenterY());
            grow.setDuration(300);
            mContainer.startAnimation(grow);
        }
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public boolean isShowing() {
        return mContainer != null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void openPage(int pageId, Object extra) {
        if (mContainer == null) {
            LogHelper.e(TAG, "openPage " + pageId + ": the screen is not open");
            return;
        }
        BasePage page = null;
        for (BasePage open : mPages) {
            if (open.getPageId() == pageId) {
                page = open;
            }
        }
        if (page == null) {
            page = createPage(pageId);
            if (page == null) {
                return;
            }
            page.onCreateView();
        } else {
            // the same page again: the pages above it go, and it starts again with the new extra
            boolean onTop = mPages.peek() == page;
            int from = mPages.peek().getPageId();
            while (mPages.peek() != page) {
                BasePage top = mPages.pop();
                top.onStopView();
                mContainer.removeView(top.rootView);
                top.onDestroy();
            }
            if (onTop) {
                page.onStopView();
            } else {
                mContainer.addView(page.rootView);
            }
            page.extentObject = extra;
            page.onStartView(from);
            return;
        }
        page.extentObject = extra;
        showPage(page);
    }

    /** Puts a created page on top and starts it. */
    void showPage(BasePage page) {
        BasePage current = mPages.peek();
        int from = 0;
        if (current != null) {
            from = current.getPageId();
            current.onStopView();
            mContainer.removeView(current.rootView);
        }
        mPages.push(page);
        mContainer.addView(page.rootView);
        page.onStartView(from);
    }

    private BasePage createPage(int pageId) {
        switch (pageId) {
            case GSSLib.PAGE_HOME:
                return new HomePage(mActivity);
            case GSSLib.PAGE_LIVE:
                return new LivePage(mActivity);
            case GSSLib.PAGE_VIDEO:
                return new VideoPage(mActivity);
            default:
                LogHelper.e(TAG, "no page " + pageId);
                return null;
        }
    }

    /** Drops the page if it is on top: the one below comes back, or the screen closes. */
    void back(BasePage page) {
        if (mPages.peek() != page) {
            return;
        }
        mPages.pop();
        page.onStopView();
        mContainer.removeView(page.rootView);
        page.onDestroy();
        BasePage previous = mPages.peek();
        if (previous == null) {
            GSSLib.closeGameStreaming();
            return;
        }
        previous.setBackObject(page.backObject);
        mContainer.addView(previous.rootView);
        previous.onStartView(page.getPageId());
    }

    /** Closes the page of that id where it is on top. */
    public void closePage(int pageId) {
        BasePage top = mPages.peek();
        if (top != null && top.getPageId() == pageId) {
            back(top);
        }
    }

    /** The page on top goes on with sound only (on), or back to its video. */
    public void audioMode(boolean on) {
        BasePage top = mPages.peek();
        if (top != null && on) {
            top.enterAudioMode();
        } else if (top != null) {
            top.exitAudioMode();
        }
    }

    /** Stops the page on top, drops every page and takes the screen away. */
    public void close() {
        if (mContainer == null) {
            return;
        }
        BasePage top = mPages.peek();
        if (top != null) {
            top.onStopView();
        }
        for (Iterator<BasePage> it = mPages.iterator(); it.hasNext(); ) {
            it.next().onDestroy();
            it.remove();
        }
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        mContainer = null;
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        mActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BasePage top = mPages.peek();
        if (activity == mActivity && top != null) {
            top.onActivityResumed();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BasePage top = mPages.peek();
        if (activity == mActivity && top != null) {
            top.onActivityPaused();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            GSSLib.closeGameStreaming();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
