/*
 * Follows one storage permission request through a Robolectric activity. PermissionUtil is
 * expected to start the system request for READ_MEDIA_IMAGES. It reports the answer, once that
 * arrives as an activity result, as a map from PermissionType to 0 or 1.
 */
package com.lorlabex.tools.premission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void theUsersAnswerComesBackThroughTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] answer = new Object[1];
        PermissionUtil.requestPermissions(activity, new PermissionParam(PermissionType.PERMISSION_STORAGE),
                result -> answer[0] = result);
        // Idling lets the request start before it is read back as the next activity started for a
        // result.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked);
        // Nothing reaches the callback until the result arrives.
        assertNull(answer[0]);

        Intent denied = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Delivers a denied answer for the same intent, as the system does after its dialog.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, denied);
        assertEquals(0, (int) ((Map<?, ?>) answer[0]).get(PermissionType.PERMISSION_STORAGE));

        // Once granted, the callback gets 1 straight away with no request round trip, so no looper
        // idling or result is needed.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PermissionUtil.requestPermissions(activity, new PermissionParam(PermissionType.PERMISSION_STORAGE),
                result -> answer[0] = result);
        assertEquals(1, (int) ((Map<?, ?>) answer[0]).get(PermissionType.PERMISSION_STORAGE));
    }
}
