package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lorlabex.tools.KGTools;

import java.io.File;

/**
 * The loader's caches: loaded bitmaps in memory (an eighth of the heap), downloaded images on disk
 * under the app's cache folder, each named by the MD5 of its URL or custom key.
 */
public class ImgCache {
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public void clearAllMemoryCache() {
        memory.evictAll();
    }

    /** The downloaded file of that MD5 key, or null where there is none. */
    public File findFileFromDisk(String md5Key) {
        File file = diskFile(md5Key);
        return file.isFile() ? file : null;
    }

    Bitmap getMemory(String key) {
        Bitmap bitmap = memory.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    void putMemory(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    File diskFile(String md5Key) {
        return new File(new File(KGTools.getAppContext().getCacheDir(), "kg_img_cache"), md5Key);
    }
}
