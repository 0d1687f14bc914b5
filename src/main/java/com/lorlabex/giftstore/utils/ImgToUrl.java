package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns an image key of the store data into the URL that ImgLoader loads: the file of that name in
 * the unzipped resource packages (KGHelper), else the server's image CDN path (cdn_path_image) plus
 * the key. A key that already is a URL or a path stays as it is. Results are cached until
 * clearCache().
 */
public final class ImgToUrl {
    private static final Map<String, String> cache = new HashMap<>();

    public static synchronized String keyToUrl(String key) {
        if (TextUtils.isEmpty(key) || key.contains("://") || key.startsWith("/")) {
            return key;
        }
        String url = cache.get(key);
        if (url == null) {
            File file = new File(resourceDir(), key);
            if (file.isFile()) {
                url = file.getAbsolutePath();
            } else {
                String cdn = KGGiftStore.get().getConfig().cdnPath4Img;
                url = (cdn == null ? "" : cdn) + key;
            }
            cache.put(key, url);
        }
        return url;
    }

    public static synchronized void clearCache() {
        cache.clear();
    }

    /** Where KGHelper unzips the resource packages. */
    static File resourceDir() {
        return FileUtil.getFilesCacheDir(KGTools.getAppContext(), "kg_sdk_gift_resource");
    }
}
