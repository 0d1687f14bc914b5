package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Makes pictures smaller for upload. */
public final class KGCompressUtil {
    private static final int MIN_QUALITY = 10;

    /**
     * Decodes the picture and writes it as a JPEG, lowering the quality step by step until it
     * takes no more than maxBytes (or the lowest quality is reached). The JPEG is a new file in
     * the app's cache folder, for the caller to delete.
     */
    public static File compressQuality(InputStream in, int maxBytes) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File dir = FileUtil.getFilesCacheDir(KGTools.getAppContext(), "kg_compress");
        File file = new File(dir, System.currentTimeMillis() + "_" + quality + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        }
        return file;
    }
}
