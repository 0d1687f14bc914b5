package com.lorlabex.giftstore.utils;

import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;

/**
 * ImgLoader for an image key of the store data: the key, turned into its URL by ImgToUrl, also
 * names the image in the caches.
 */
public final class GiftImgLoader {
    public static Request load(String key) {
        return ImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key);
    }
}
