/*
 * Exercises GiftDialogViewModel's gift-list request, which also queues each gift's animation for
 * download, and its balance check for sends. The server is a BackendServer over a temporary
 * folder, and BASE_URL points at its "/live/" path. run sleeps and idles the main looper in 10 ms
 * steps so that network replies and posted work complete.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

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

/** The gift panel's catalogue, balance and sends. */
@RunWith(RobolectricTestRunner.class)
public class GiftDialogViewModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Built directly, so each test gets a new model with empty LiveData.
     */
    private final GiftDialogViewModel model = new GiftDialogViewModel();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(folder.getRoot(), 0);
        GSSLib.BASE_URL = server.url() + "/live/";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the downloads' singleton keeps this test's application (and its cache folder)
        java.lang.reflect.Field instance = DownloadTaskManage.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void serve(String path, String answer) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs ms/10 rounds; for example, run(1500) gives 150 rounds of 10 ms.
     */
    private void run(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 10) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theCatalogueDownloadsTheAnimationsWhoseMd5Matches() throws Exception {
        serve("anim/good.mp4", "good");
        serve("anim/bad.mp4", "tampered");
        // Both animations live under anim/, and each gift's list_webp holds its full URL.
        String url = server.url() + "/anim/";
        // MD5 of "good", and one that "tampered" doesn't have
        String good = "755f85c2723bb39381c7379a604160d8";
        String bad = "00000000000000000000000000000001";
        // Each gift's hash is the MD5 its downloaded animation is checked against.
        serve("live/v1/gifts", "{\"code\":0,\"data\":{\"giftIds\":[\"a\",\"b\"],\"giftsData\":{"
                + "\"a\":{\"id\":\"a\",\"list_webp\":\"" + url + "good.mp4\",\"hash\":\"" + good + "\"},"
                + "\"b\":{\"id\":\"b\",\"list_webp\":\"" + url + "bad.mp4\",\"hash\":\"" + bad + "\"}}}}");
        model.requestGiftList(activity, 2L, 0L);
        run(1500);
        // Both gifts remain in the cached catalogue, even the one whose animation is rejected.
        assertEquals(2, model.getGiftListLiveDataCache().getValue().getData().giftIds.size());
        // getInstance returns the instance that the catalogue request queued its downloads into.
        DownloadTaskManage downloads = DownloadTaskManage.getInstance(activity);
        assertNotNull(downloads.getPath(good));
        assertNull(downloads.getPath(bad));
    }

    @Test
    public void aSendIsCheckedAgainstTheBalance() throws Exception {
        // The balance holds 50 gold and 20 silver.
        serve("live/v1/balance", "{\"code\":0,\"data\":{\"gold\":50,\"silver\":20}}");
        model.requestBalanceData(activity, true);
        // Read before the looper runs, so this is the value the call sets at once, before the
        // server's reply is handled.
        assertEquals(-3, model.getBalanceLiveData().getValue().getCode());
        run(500);
        com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean rocket = com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils
                .json2Bean("{\"id\":\"r\",\"gold\":30,\"silver\":0}", com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean.class);
        // 50 gold covers this 30-gold gift.
        assertEquals(GiftDialogViewModel.COST_OK, model.sendGift(activity, rocket, "2", 1));
        // 20 gold left: a second one can't be paid
        assertEquals(GiftDialogViewModel.COST_NO_GOLD, model.sendGift(activity, rocket, "2", 1));
    }
}
