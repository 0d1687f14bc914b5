/*
 * Shows a KGHintView through its builder on a Robolectric activity registered with KGTools. It
 * then finds the buttons by their text and clicks them. The button with a listener passes its
 * window to that listener, and the button without one closes the window and its group.
 */
package com.lorlabex.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KGHintViewTest {
    /** The view that shows the text, searched depth first. */
    private static View find(View view, String text) {
        // contentEquals compares with any CharSequence that getText returns, such as a styled
        // text, which String.equals would reject.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first in child order and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buttonsReachTheirListenersAndOneWithoutCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        List<KGHintView> clicked = new ArrayList<>();
        // The group id set here is the one checked once the window is closed.
        KGHintView.create().setWindowGroupId("group").setTitleText("Note").setMessage("Buy more?")
                .setFirstBtnText("Cancel")
                .setSecondBtnText("Buy").setSecondBtnClickListener((window, view) -> clicked.add(window))
                .show();
        KGHintView hint = KGWindowManager.getNativeWindow(KGHintView.class);
        assertNotNull(hint);
        find(hint, "Buy").performClick();
        // The listener receives the hint window itself as its first argument.
        assertSame(hint, clicked.get(0));

        find(hint, "Cancel").performClick();
        // Cancel has no listener, so clicking it closes the window: its group is gone and the view
        // is detached.
        assertFalse(KGWindowManager.isContainsGroup("group"));
        assertNull(hint.getParent());
    }
}
