/*
 * Shows a KGPayChannelView with two channels and checks that tapping the second button hands "web"
 * to the item listener.
 */
package com.lorlabex.common.view.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGPayChannelViewTest {
    @Test
    public void tappedChannelReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        List<Object> chosen = new ArrayList<>();
        new KGPayChannelView(1f).setPayChannel(Arrays.asList("google", "web"))
                .setOnClickItemListener(chosen::add).show();
        KGPayChannelView view = KGWindowManager.getNativeWindow(KGPayChannelView.class);
        // The panel holds one button a channel, in order.
        ((ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
        // Index 1 in ["google", "web"] gives "web".
        assertEquals(Arrays.asList("web"), chosen);
    }
}
