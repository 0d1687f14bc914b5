/*
 * Tests AndroidUtility's asset copying against test assets under androidutility/, using a
 * Robolectric activity and a fresh temporary folder for each test. Pieced assets are joined in
 * index order up to the first gap, and plain assets replace existing files. Missing assets report
 * false and leave no target behind, and a default screen reports no cutout.
 */
package lorlabex.com.androidutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void joinsPiecesInOrderAndReportsProgress() throws Exception {
        // The target's parent folders do not exist yet, so a successful copy shows that
        // UnzipAssets creates them.
        File out = new File(folder.getRoot(), "deep/dir/bundle.txt");
        assertTrue(AndroidUtility.IsZipAssetExistInApk(activity, "androidutility/bundle.txt"));
        assertTrue(AndroidUtility.UnzipAssets(activity, "androidutility/bundle.txt", out.getPath(), 16));
        assertEquals("first piece|second piece|third piece", read(out));
        // Once the copy has finished, progress reads back as exactly 1.
        assertEquals(1f, AndroidUtility.GetUnZipProgress_01(activity), 0f);
    }

    @Test
    public void copiesPlainAssetOverAnExistingFile() throws Exception {
        File out = folder.newFile("plain.txt");
        // The old content is longer than the new, so the exact match below shows the file was
        // truncated, not written over in place.
        Files.write(out.toPath(), "older and longer content".getBytes("UTF-8"));
        assertTrue(AndroidUtility.UnzipAssets(activity, "androidutility/plain.txt", out.getPath(), 0));
        assertEquals("a plain asset", read(out));
    }

    @Test
    public void piecesStopAtTheFirstMissingIndex() throws Exception {
        File out = new File(folder.getRoot(), "gapped.txt");
        assertTrue(AndroidUtility.UnzipAssets(activity, "androidutility/gapped.txt", out.getPath(), 0));
        // The expected text ends at the piece before the gap, so no pieces after the missing index
        // are read.
        assertEquals("only this|", read(out));
    }

    @Test
    public void missingAssetIsFalseAndWritesNothing() {
        File out = new File(folder.getRoot(), "none/missing.txt");
        assertFalse(AndroidUtility.IsZipAssetExistInApk(activity, "androidutility/missing.txt"));
        // bundle.txt is found by IsZipAssetExistInApk in the first test, yet IsAssetExistInApk
        // with false reports it absent.
        assertFalse(AndroidUtility.IsAssetExistInApk(activity, "androidutility/bundle.txt", false));
        assertFalse(AndroidUtility.UnzipAssets(activity, "androidutility/missing.txt", out.getPath(), 0));
        // A missing asset must not create the target file or its folder.
        assertFalse(out.exists());
    }

    @Test
    public void noCutoutOnAPlainScreen() {
        assertFalse(AndroidUtility.ScreenCutoutExist(activity));
    }
}
