/*
 * Decodes bitmaps from an asset or a file and shrinks large images while decoding. When a size is
 * given, decode opens the source twice through an Opener: first with inJustDecodeBounds to read
 * only the dimensions, then again to decode at the chosen inSampleSize. Asset failures are logged
 * and give null, while file failures reach the caller as IOException.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the assets or from files. Given a width and height (above 0), it reads the
 * image at the smallest power-of-two reduction that stays at least that large.
 */
public class ImgDecoder {
    private interface Opener {
        InputStream open() throws IOException;
    }

    public Bitmap decodeFromAssets(String assetPath, BitmapFactory.Options options, int width, int height) {
        try {
            return decode(() -> KGTools.getAppContext().getAssets().open(assetPath), options, width, height);
        } catch (IOException e) {
            KGLog.w("[sdk-log-img]", "[ImgDecoder|decodeFromAssets] ", assetPath, " failed: ", e);
            return null;
        }
    }

    Bitmap decodeFromFile(File file, int width, int height) throws IOException {
        return decode(() -> new FileInputStream(file), null, width, height);
    }

    private static Bitmap decode(Opener opener, BitmapFactory.Options options, int width, int height) throws IOException {
        // The caller's Options object is reused and changed in place.
        BitmapFactory.Options opts = options == null ? new BitmapFactory.Options() : options;
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            try (InputStream in = opener.open()) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int sample = 1;
            // Example: a 1000x800 image for 200x200 goes to sample 2 (500x400), then 4 (250x200),
            // and stops because 125x100 is too small, so it decodes at 250x200.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        try (InputStream in = opener.open()) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }
}
