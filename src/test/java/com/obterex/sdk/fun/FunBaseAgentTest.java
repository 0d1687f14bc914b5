/*
 * Checks that FunBaseAgent, once initialized, is registered as the "fun_base" module and hosts Fun
 * SDK views in KGWindowManager. A view shown through FunViewManager is looked up as a native
 * window by its view id and then closed with back. The sub-channel code is read from the app's
 * manifest metadata.
 */
package com.obterex.sdk.fun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.fun.sdk.base.utils.FunViewManager;
import com.fun.sdk.base.widget.fun_view.FunViewGroup;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.widget.INativeWindow;
import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunBaseAgentTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void putsFunSdkViewsIntoTheWindowManagerAndReadsTheSubChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The agent takes its activity from UnityPlayer's static field.
        UnityPlayer.currentActivity = activity;
        // The metadata holds an int, 1203, which getSubChannelCode returns as the string "1203".
        Bundle metaData = new Bundle();
        metaData.putInt("SubChannelCode", 1203);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;

        FunBaseAgent agent = FunBaseAgent.getInstance();
        agent.init(activity);
        assertSame(agent, ObterexSdk.enabledModules.get("fun_base"));

        FunViewGroup<?> view = new FunViewGroup(activity).setGroupAndViewId("demo", "demo_view");
        FunViewManager.showView(view);
        // Showing the view is posted to the main looper, so it is idled before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        INativeWindow window = KGWindowManager.getNativeWindow("demo_view");
        assertSame(view, window.getRealView());
        assertEquals("demo", window.getWindowGroup());

        // Back closes the window: it leaves the window manager and the view is detached from its
        // parent.
        window.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(KGWindowManager.getNativeWindow("demo_view"));
        assertNull(view.getParent());

        assertEquals("1203", FunBaseAgent.getSubChannelCode());
    }
}
