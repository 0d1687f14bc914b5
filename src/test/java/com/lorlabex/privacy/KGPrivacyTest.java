/*
 * Tests KGPrivacy's consent flow under Robolectric, with a local BackendServer that answers
 * api/privacy/global from a file the test writes. The reply offers terms at version 5, not yet
 * allowed, with two items to check. Agreeing, in the popup or as reported by the game, stores that
 * version under GLOBAL_PRIVACY_VERSION_SP. A later check against the same version then answers
 * without asking again. Callbacks are gathered as strings in results.
 */
package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class KGPrivacyTest {
    /**
     * Code 0 with version 5 and allowed false, so the terms must be asked for; each entry of agree
     * becomes an item that has to be checked before Agree closes the popup.
     */
    private static final String KR = "{\"code\":0,\"ret\":{\"version\":5,\"allowed\":false,\"content\":\"Read the Terms.\","
            + "\"privacy\":[{\"key\":\"TERMS_OF_USE\",\"value\":\"Terms\",\"link\":\"https://privacy.example/t\"}],"
            + "\"agree\":[\"item one\",\"item two\"],\"pop_agree\":\"Agree\",\"pop_agree_all\":\"Agree all\",\"pop_disagree\":\"Refuse\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(folder.getRoot(), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setActivity(activity);
        // The callback is set again for each test, pointing the instance at that test's new
        // results list.
        KGPrivacy.getInstance().initCallback(results::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Korean terms are asked for; agreeing keeps their version, so the next check passes without a popup. */
    @Test
    public void consentKeepsTheAgreedVersion() throws Exception {
        serve(KR);
        KGPrivacy.getInstance().openGlobalPrivacy(param());
        // The popup opens only after the server replies, so the test waits for it.
        await(() -> KGPrivacy.getInstance().isOpenPrivacy());

        // Agree is tapped before any item is checked, and the popup must stay open.
        tap("Agree");
        assertTrue("the items are not checked yet", KGPrivacy.getInstance().isOpenPrivacy());
        tap("item one");
        tap("item two");
        tap("Agree");
        // Agreement is the first callback, and it closes the popup.
        assertEquals("{\"code\":0,\"type\":\"action\",\"message\":\"agree privacy\"}", results.get(0));
        assertFalse(KGPrivacy.getInstance().isOpenPrivacy());
        assertEquals(5, SPUtil.getLong(activity, Constant.GLOBAL_PRIVACY_VERSION_SP));

        // Version 5 is now stored, so the same terms bring code 1 "already allowed!" as the second
        // callback instead of a popup.
        KGPrivacy.getInstance().openGlobalPrivacy(param());
        await(() -> results.size() == 2);
        assertEquals("{\"code\":1,\"type\":\"action\",\"message\":\"already allowed!\"}", results.get(1));
    }

    /** The game is told to draw its popup for newer terms; an agreement it reports is kept, and the same terms don't ask again. */
    @Test
    public void getPrivacyDataShowsTheUiForNewerTerms() throws Exception {
        List<JSONObject> data = new ArrayList<>();
        serve(KR);
        // The reply reaches the given listener, not the callback list, and tells the game whether
        // to draw its own popup.
        KGPrivacy.getInstance().getPrivacyData(param(), data::add);
        await(() -> data.size() == 1);
        assertTrue(data.get(0).getBoolean("showPrivacyUI"));
        // The game's reported agreement stores the offered version, 5, just as the popup does.
        KGPrivacy.getInstance().setPrivacyStatus(true);
        assertEquals(5, SPUtil.getLong(activity, Constant.GLOBAL_PRIVACY_VERSION_SP));

        KGPrivacy.getInstance().getPrivacyData(param(), data::add);
        await(() -> data.size() == 2);
        assertFalse(data.get(1).getBoolean("showPrivacyUI"));
    }

    /**
     * Every call sends the same parameters, so the second check in each test asks about the same
     * terms and version.
     */
    private String param() {
        return "{\"gameId\":\"100\",\"baseUrl\":\"" + server.url() + "\",\"fpid\":\"fp-1\",\"lang\":\"ko\"}";
    }

    private void serve(String answer) throws Exception {
        File file = new File(folder.getRoot(), "api/privacy/global");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clicks the matched view itself, with no climb to a clickable parent, then drains the main
     * looper so the click's effects are done.
     */
    private void tap(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order with no visibility check; contentEquals compares the characters
     * of styled text too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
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

    /**
     * Polls at most 500 times, sleeping 10 ms and idling the main looper each round (about five
     * seconds), then asserts, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
