/*
 * Helpers for files under the app's cache folder, and for copying a picture into the shared image
 * store through MediaStore. getFilesCacheDir and createFile make folders and files on demand, and
 * delete removes a tree depth-first. saveImageToSystemAlbum inserts a MediaStore row, streams the
 * file into it with copy, and reports the outcome to a FileWriteCallback.
 */
package com.lorlabex.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files under the app's cache folder, and saving a picture to the system album. */
public final class FileUtil {

    /**
     * Gets exactly one call per save: onSuccess once the bytes are written, or onFail with the
     * exception's message.
     */
    public interface FileWriteCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /** The folder dir under the app's cache folder, made when missing. */
    public static File getFilesCacheDir(Context context, String dir) {
        File folder = new File(context.getCacheDir(), dir);
        // A failed mkdirs is only logged and the folder is returned either way, so any error shows
        // up at the later write into it.
        if (!folder.exists() && !folder.mkdirs()) {
            KGLog.w("[sdk-log]", "[FileUtil|getFilesCacheDir] can't make ", folder);
        }
        return folder;
    }

    /** Makes dir and an empty file in it, where they are missing. */
    public static void createFile(File dir, File file) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("can't create " + file);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, so only folders recurse; children go first
        // because a folder must be empty before delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            KGLog.w("[sdk-log]", "[FileUtil|delete] can't delete ", file);
        }
    }

    /** Copies the picture into the album's DCIM folder, where the gallery shows it. */
    public static void saveImageToSystemAlbum(File file, FileWriteCallback callback) {
        Context context = KGTools.getAppContext();
        // The time prefix keeps two saves of the same file from taking the same display name.
        String name = System.currentTimeMillis() + "_" + file.getName();
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // An unknown extension falls back to image/jpeg, so the row always has a MIME type.
        values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
        // From Android 10 the store places the file from RELATIVE_PATH; before that, the full path
        // goes in the DATA column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcim.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dcim, name).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("the album took no new picture");
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            }
            callback.onSuccess();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[FileUtil|saveImageToSystemAlbum] failed: ", file, e);
            // Removes the row inserted above, so a failed copy leaves no empty entry in the
            // gallery.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            callback.onFail(String.valueOf(e.getMessage()));
        }
    }

    /** Copies what is left of the stream into out; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
