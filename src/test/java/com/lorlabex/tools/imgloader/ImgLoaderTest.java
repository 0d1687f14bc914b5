/*
 * Covers ImgLoader's paths with a BackendServer serving one real PNG copied from the SDK's assets.
 * The paths are loading into an ImageView under a custom disk key, falling back to an error image
 * in a view background, loading to a file callback, and applying a nine-patch transform. Loading
 * is asynchronous, so every check polls with waitFor while idling the main looper.
 */
package com.lorlabex.tools.imgloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImgLoaderTest {
    private static final String CLOSE = "kg-common-view/sdk__pop_close.png";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        KGTools.setActivity(activity);
        File img = folder.newFolder("img");
        // Copied to img/a.png so the server has valid image bytes to serve.
        try (InputStream in = activity.getAssets().open(CLOSE)) {
            Files.copy(in, new File(img, "a.png").toPath());
        }
        server = new BackendServer(folder.getRoot(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void urlGoesIntoTheViewAndStaysOnDiskUnderItsKey() throws Exception {
        ImageView view = new ImageView(activity);
        // With setCustomKey the disk entry is found under md5 of "banner_a", not of the URL.
        ImgLoader.load(server.url() + "/img/a.png").setCustomKey("banner_a").into(view);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(ImgLoader.getCache().findFileFromDisk(KGTools.md5("banner_a")));

        ImageView again = new ImageView(activity);
        // skipMemoryCache forces this second load to the disk entry; one server request in total
        // shows it was not downloaded again.
        ImgLoader.load(server.url() + "/img/a.png").setCustomKey("banner_a").skipMemoryCache().into(again);
        waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedLoadShowsTheErrorImageAndGivesNoFile() throws Exception {
        TextView view = new TextView(activity);
        // asDrawable puts the result into the view background, which is why a TextView works here
        // and its background is checked.
        ImgLoader.load(server.url() + "/img/none.png").error("android_asset://" + CLOSE).asDrawable().into(view);
        waitFor(() -> view.getBackground() instanceof BitmapDrawable);

        Object[] got = new Object[3];
        // The callback gets a file or a throwable; got[2] records that it ran at all, since either
        // of the other two may be null.
        ImgLoader.load(server.url() + "/img/none.png").asFile().into((file, throwable) -> {
            got[0] = file;
            got[1] = throwable;
            got[2] = true;
        });
        waitFor(() -> got[2] != null);
        assertNull(got[0]);
        assertNotNull(got[1]);
    }

    @Test
    public void ninePatchTransformMakesAStretchableBackground() throws Exception {
        TextView view = new TextView(activity);
        // The stretch regions are one pixel wide at the centre, from width/2 to width/2+1, and
        // likewise for height.
        ImgLoader.load("android_asset://" + CLOSE).transformDrawable(new TransformTo9Patch(2f) {
            @Override
            public int[] getDivX(int width) {
                return new int[]{width / 2, width / 2 + 1};
            }

            @Override
            public int[] getDivY(int height) {
                return new int[]{height / 2, height / 2 + 1};
            }
        }).asDrawable().into(view);
        waitFor(() -> view.getBackground() instanceof NinePatchDrawable);
        assertEquals(100, view.getBackground().getIntrinsicWidth());
    }
}
