/*
 * Checks how PageManager keeps a stack of pages over an activity's content view, using
 * RecordingPage to log each start, stop and destroy that the container delivers. Each test shows
 * the manager on a Robolectric activity that has been set up. It then stacks pages with
 * RecordingPage.put and drives back presses, openPage calls or the activity's pause and resume.
 * PageManager is reached through getInstance, so tearDown closes it to keep one test's pages out
 * of the next.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The streaming screen's stack of pages. */
@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {
    /**
     * The controller is kept, not just its activity, so the third test can pause and resume the
     * activity.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final PageManager manager = PageManager.getInstance();

    @After
    public void tearDown() {
        // Runs after every test, because the instance from getInstance outlives each test object.
        manager.close();
    }

    @Test
    public void backStartsThePageBelowWithWhatTheTopLeftAndTheLastClosesTheScreen() {
        manager.show(activity, null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Showing adds one child to the content frame, and closing the last page must take it away
        // again.
        assertEquals(1, content.getChildCount());
        RecordingPage home = RecordingPage.put(activity, 256);
        RecordingPage live = RecordingPage.put(activity, 257);
        // The lower page is held at CREATED while only the top one is RESUMED.
        assertEquals(Lifecycle.State.CREATED, home.getLifecycle().getCurrentState());
        assertEquals(Lifecycle.State.RESUMED, live.getLifecycle().getCurrentState());

        live.back();
        // Live first started with fromPageId 256, the id of the page under it.
        assertEquals(Arrays.asList("start 256 null null", "stop", "destroy"), live.calls);
        // Home's first start had fromPageId 0, with nothing below it. On back it restarts with the
        // id of the page that left and that page's backObject, "left by 257", in place of its own
        // "left by 256".
        assertEquals(Arrays.asList("start 0 null null", "stop", "start 257 null left by 257"), home.calls);
        home.back();
        // Backing out of the only page left closes the whole screen.
        assertFalse(manager.isShowing());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void openingAnOpenPageDropsThoseAboveItAndStartsItWithTheNewExtra() {
        manager.show(activity, null);
        RecordingPage home = RecordingPage.put(activity, 256);
        RecordingPage live = RecordingPage.put(activity, 257);
        // Page 256 is already in the stack, so this returns to it instead of pushing a new page.
        manager.openPage(256, "again");
        assertEquals(Arrays.asList("start 256 null null", "stop", "destroy"), live.calls);
        // The third entry keeps home's own backObject, "left by 256", because nothing was handed
        // down by a back press.
        assertEquals("start 257 again left by 256", home.calls.get(2));
        // a page whose class is not in the build leaves the screen as it is
        manager.openPage(300, null);
        assertTrue(manager.isShowing());
        // Home's log stays at three entries, so it was neither stopped nor restarted.
        assertEquals(3, home.calls.size());
    }

    @Test
    public void theActivityPausesAndResumesThePageOnTop() {
        manager.show(activity, null);
        RecordingPage home = RecordingPage.put(activity, 256);
        // Driving the controller runs the activity's real pause callback, which must reach the top
        // page.
        controller.pause();
        assertEquals(GameLiveView.ActivityStatus.PAUSED, home.mActivityState);
        controller.resume();
        assertEquals(GameLiveView.ActivityStatus.RESUMED, home.mActivityState);
    }
}
