/*
 * Checks that the FileProvider declared for FPFileProvider's authority maps a file in the cache
 * directory to a content URI under the cache path, reports a MIME type from the file's extension,
 * and refuses a file outside its configured paths.
 */
package com.obterex.sdk.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obterex.sdk.tool.provider.FPFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FPFileProviderTest {

    /** The manifest's provider hands out and serves URIs for files in its paths, and none for others. */
    @Test
    public void handsOutContentUrisForFilesInItsPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Robolectric creates the manifest's provider on first use (Android as the process starts)
        resolver.getType(Uri.parse("content://com.obterex.sdk.fp.tools.files/files/none"));

        File file = new File(context.getCacheDir(), "shot.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(context, FPFileProvider.getAuthority(), file);
        // The URI is the authority, then the cache root name, then the file name.
        assertEquals("content://com.obterex.sdk.fp.tools.files/cache/shot.png", uri.toString());
        // The type comes from the .png extension.
        assertEquals("image/png", resolver.getType(uri));
        try {
            // createTempFile puts the file under java.io.tmpdir, outside the provider's paths, so
            // getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(context, FPFileProvider.getAuthority(), File.createTempFile("outside", ".png"));
            fail("outside its paths");
        } catch (IllegalArgumentException expected) {
        }
    }
}
