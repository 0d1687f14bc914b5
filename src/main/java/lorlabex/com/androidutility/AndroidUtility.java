/*
 * Copies files bundled in the app's assets to a path on the device and reports whether the screen
 * has a display cutout. An asset is either a single file or a run of numbered pieces named with
 * ".sub0", ".sub1" and so on. The copy joins these pieces in order into one output file. While it
 * copies, it writes a static progress value that callers can poll. Existence checks and the copy
 * both find an asset the same way: by trying to open it through the AssetManager.
 */
package lorlabex.com.androidutility;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtility {
    public static String LOG_TAG = "AndroidUtility";
    /**
     * Lower limit on the copy buffer, in bytes: 1024 * 100 = 102400.
     */
    private static int MinmunBufferSize = 1024 * 100;
    /**
     * Shared copy progress from 0 to 1, written only through SetUnzipProgress and read by
     * GetUnZipProgress_01.
     */
    private static float UnzipProcess_01 = 0;

    public static boolean UnzipAssets(Activity activity, String inputPathFromAssets, String outputPath, int bufferSize) {
        Log.d(LOG_TAG, "UnzipAssets BEGIN " + inputPathFromAssets + " -> " + outputPath);

        //check
        if (bufferSize <= MinmunBufferSize)
        {
            bufferSize = MinmunBufferSize;
        }

        //start work
        return UnzipAssetsFromApk(activity, inputPathFromAssets, outputPath, bufferSize);
    }

    /**
     * Returns true if either the plain asset or its first piece, ".sub0", can be opened.
     */
    public static boolean IsZipAssetExistInApk(Activity activity, String inputPathFromAssets) {
        return IsAssetExistInApk(activity, inputPathFromAssets,true);
    }

    /**
     * The activity argument is unused; the result is the static value from the latest copy.
     */
    public static float GetUnZipProgress_01(Activity activity) {
        return UnzipProcess_01;
    }

    public static boolean IsAssetExistInApk(Activity activity, String inputPathFromAssets, boolean checkSubFile)
    {
        Log.d(LOG_TAG, "IsAssetExistInApk: " + inputPathFromAssets);

        boolean needZip = IsSingleAssetExistInApk(activity, inputPathFromAssets);
        // The piece is checked only when the plain name fails and the caller asked for it, so a
        // plain asset always wins.
        if (!needZip && checkSubFile)
        {
            needZip = IsSingleAssetExistInApk(activity, inputPathFromAssets+".sub0");
        }
        Log.d(LOG_TAG, "IsAssetExistInApk Return " + needZip);
        return needZip;
    }

    /**
     * Any failure to open the asset counts as absent; a stream that opens is closed again right
     * away and its close errors are ignored.
     */
    private static boolean IsSingleAssetExistInApk(Activity activity, String inputAssetsPath)
    {
        //Create input stream
        InputStream inputStream = null;
        try {
            AssetManager am = activity.getAssets();
            inputStream = am.open(inputAssetsPath);
        }
        catch (Exception e1) {
            return false;
        }
        if (inputStream != null)
        {
            try {
                inputStream.close();
            }
            catch (Exception e1) {

            }
        }
        return true;
    }

    /**
     * Returns [path] for a plain asset, otherwise ".sub0", ".sub1", … in order. The scan stops at
     * the first missing index, so with sub0, sub1 and sub3 only the first two are found. The list
     * is empty if nothing exists.
     */
    private static List<String> GetAllSubFilePath(Activity activity, String inputAssetsPath)
    {
        List<String> allSubFile = new ArrayList<String>();
        try {
            //need unzip
            boolean isSingleUnzip = IsSingleAssetExistInApk(activity, inputAssetsPath);
            if (isSingleUnzip)
            {
                allSubFile.add(inputAssetsPath);
                return allSubFile;
            }

            //multi file, find out all sub path
            int subIndex = 0;
            while (true)
            {
                String path = inputAssetsPath+".sub"+subIndex;
                boolean isFileExist = IsSingleAssetExistInApk(activity, path);
                if (isFileExist)
                {
                    allSubFile.add(path);
                    ++subIndex;
                }
                else
                {
                    break;
                }
            }

            return allSubFile;
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "GetAllSubFilePath Exception :" + e.getMessage());
            return allSubFile;
        }
    }
    private static void SetUnzipProgress(int totalFileCount,float progress)
    {
        // A file count of zero leaves the shared progress untouched.
        if (totalFileCount > 0)
        {
            UnzipProcess_01 = progress;
        }
    }

    //unzip Assets resource
    public static boolean UnzipAssetsFromApk(Activity activity, String inputAssetsPath, String outputPath, int bufferSize) {
        Log.d(LOG_TAG, "UnzipAssetsFromApk: " + inputAssetsPath+" -> " + outputPath);
        //Create output stream
        File outFile = new File(outputPath);

        OutputStream outputStream = null;
        //Create input stream
        InputStream inputStream = null;
        try {

            // An empty list means no asset and no pieces, so false is returned before any output
            // file is created.
            List<String> allSubFiles = GetAllSubFilePath(activity, inputAssetsPath);
            int totalFileNumber = allSubFiles.size();
            if (totalFileNumber <= 0)
            {
                Log.d(LOG_TAG, "Can not find in apk: " + inputAssetsPath);
                return false;
            }


            File parentDir = new File(outFile.getParent());
            if (!parentDir.exists())
            {
                parentDir.mkdirs();
            }
            // Opening the output stream replaces any existing file at the path; every piece is
            // then appended to this one stream.
            outputStream = new FileOutputStream(outFile);

            //unzip all files from assets to local
            AssetManager am = activity.getAssets();
            int finishedCount = 0;
            // Each copy resets progress to 0 before its first piece.
            SetUnzipProgress(totalFileNumber,0);
            for (int i=0;i<totalFileNumber;i++)
            {
                String subfile = allSubFiles.get(i);
                inputStream = am.open(subfile);
                byte[] buffer = new byte[bufferSize];
                int readCount = 0;
                while ((readCount = inputStream.read(buffer)) != -1)
                {
                    outputStream.write(buffer,0,readCount);
                }
                ++finishedCount;
                // With three pieces the progress goes 0.333, 0.667, 1.0.
                SetUnzipProgress(totalFileNumber,(float)finishedCount/(float)totalFileNumber);
                inputStream.close();
            }

            SetUnzipProgress(totalFileNumber,1.0f);
            //close output stream
            outputStream.flush();
            outputStream.close();
            Log.d(LOG_TAG, "UnzipAssetsFromApk Success:" + inputAssetsPath);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG,"end with exception");
            KGTools.closeIO(inputStream, outputStream);
            // A failure at any point removes the partly written output, so a false result leaves
            // no half-copied file behind.
            outFile.delete();
            Log.w(LOG_TAG, "UnzipAssetsFromApk Failed: "+inputAssetsPath+"  Exception: "+e.getMessage());
            return false;
        }
    }


    public static boolean ScreenCutoutExist(Activity activity)
    {
        try {
            // Cutouts are read only on API 28 and above; older versions fall through to false.
            if (Build.VERSION.SDK_INT >= 28) {
                View decor_view = activity.getWindow().getDecorView();
                DisplayCutout display_cutout = decor_view.getRootWindowInsets().getDisplayCutout();
                if (display_cutout != null) {
                    List<Rect> cutout_rects = display_cutout.getBoundingRects();
                    decor_view.getRootWindowInsets();

                    if (cutout_rects != null && cutout_rects.size() > 0) {
                        Log.d(LOG_TAG, "screenCutoutExist return True");
                        return true;
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Any exception, such as a window that has no root insets yet, ends in false.
            Log.d(LOG_TAG, "screenCutoutExist Exception:" + e.getMessage());
        }
        Log.d(LOG_TAG, "screenCutoutExist return False");
        return false;
    }

}
