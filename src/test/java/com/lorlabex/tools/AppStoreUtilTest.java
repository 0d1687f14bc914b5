/*
 * Checks AppStoreUtil's store links and its in-app review request against Robolectric's package
 * manager and log. setUp registers the activity with both UnityPlayer and KGTools, because the
 * util calls take no activity argument.
 */
package com.lorlabex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStoreUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        KGTools.setActivity(activity);
    }

    @Test
    public void deepLinkWithoutItsAppFallsBackToTheStorePage() {
        // A device with a store app and without the deep link's app.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.StorePage");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        // The store activity's http VIEW filter is the only match on the device; the deep link's
        // custom scheme has none, and checkActivities(true) makes starting an unmatched intent
        // fail.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);

        // Expected fallback: the store details URL for the package given, aimed at the store app's
        // package.
        AppStoreUtil.openAppForDeepLink("examplegame://open", "com.example.game", true);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());

        // Without arguments the details page is for this app's own package.
        AppStoreUtil.openAppStore();
        started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void reviewRequestGoesToPlayAndItsAnswerIsLogged() {
        // Without the Play Store the review library answers PLAY_STORE_NOT_FOUND.
        AppStoreUtil.openInAppReview();
        // The review answer arrives through a listener, so the main looper has to run before the
        // log is read.
        ShadowLooper.idleMainLooper();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[sdk-log]")) {
            // One matching entry is enough, so the flag is ORed over every entry logged under the
            // tag.
            logged |= item.msg.contains("request failed") && item.msg.contains("PLAY_STORE_NOT_FOUND");
        }
        assertTrue(logged);
    }
}
