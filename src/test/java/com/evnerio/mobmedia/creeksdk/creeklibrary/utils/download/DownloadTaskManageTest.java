/*
 * Drives DownloadTaskManage's queue against a local BackendServer over a temporary folder. Each
 * task added with an MD5 and a URL is fetched once, and getPath returns a local path only for a
 * file whose content hashes to the announced MD5. The manager comes from getInstance. The second
 * test clears its static sInstance by reflection so that it gets a new instance. Both tests poll
 * with sleeps and main-looper idles, because the downloads run off the test thread.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Set;
import java.util.TreeSet;

/** Gift animations are fetched each once, and kept only with the right MD5. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the file and returns its MD5 as lower-case hex. "%032x" pads to 32 digits, because
     * BigInteger drops leading zeros, and the signum 1 keeps the digest positive.
     */
    private String serve(String name, String content) throws Exception {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder.getRoot(), name).toPath(), bytes);
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Test
    public void eachTaskIsFetchedOnceAndAFileWithAnotherMd5IsDropped() throws Exception {
        server = new BackendServer(folder.getRoot(), 0);
        GSSLib.BASE_URL = server.url();
        String md5A = serve("a.mp4", "first animation");
        String md5B = serve("b.mp4", "second animation");
        serve("c.mp4", "not what was announced");
        // c.mp4 is announced under a hash its content does not have, so it is fetched but must not
        // be kept.
        String md5C = "0123456789abcdef0123456789abcdef";
        Context context = RuntimeEnvironment.getApplication();
        DownloadTaskManage manage = DownloadTaskManage.getInstance(context);
        manage.addDownloadTask(md5A, server.url() + "/a.mp4");
        manage.addDownloadTask(md5B, server.url() + "/b.mp4");
        manage.addDownloadTask(md5C, server.url() + "/c.mp4");
        // Polls up to 500 rounds of 10 ms until b is stored and the server has seen all three
        // requests.
        for (int i = 0; i < 500 && (manage.getPath(md5B) == null || server.requests.size() < 3); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra wait, so a late repeated request would still show up in the count below.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Set<String> paths = new TreeSet<>();
        // The TreeSet sorts the paths, so the check does not depend on download order.
        server.requests.forEach(request -> paths.add(request.path));
        // Exactly three requests means no task was fetched twice.
        assertEquals(3, server.requests.size());
        assertEquals("[/a.mp4, /b.mp4, /c.mp4]", paths.toString());
        assertNotNull(manage.getPath(md5A));
        assertEquals("second animation", new String(Files.readAllBytes(new File(manage.getPath(md5B)).toPath()), StandardCharsets.UTF_8));
        assertNull(manage.getPath(md5C));
    }

    @Test
    public void aTaskAddedDuringADownloadWaitsForItAndFollowsAFailedOne() throws Exception {
        // Clears the singleton so that this test starts from a new instance.
        java.lang.reflect.Field instance = DownloadTaskManage.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new BackendServer(folder.getRoot(), 0);
        GSSLib.BASE_URL = server.url();
        String md5B = serve("b.mp4", "animation after a missing one");
        DownloadTaskManage manage = DownloadTaskManage.getInstance(RuntimeEnvironment.getApplication());
        // missing.mp4 was never written, so this first download fails.
        manage.addDownloadTask("0123456789abcdef0123456789abcdef", server.url() + "/missing.mp4");
        manage.addDownloadTask(md5B, server.url() + "/b.mp4");
        Thread.sleep(500);
        // Half a second in, the server has seen only the first request, so the second task did not
        // start alongside it.
        assertEquals(1, server.requests.size());
        for (int i = 0; i < 500 && manage.getPath(md5B) == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // b is the second request the server saw, coming after the failed one.
        assertEquals("/b.mp4", server.requests.get(1).path);
        assertNotNull(manage.getPath(md5B));
    }
}
