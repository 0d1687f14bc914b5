package com.obterex.sdk.img_loader;

/**
 * Loads images into views, from http(s) URLs or the assets ("android_asset://dir/file.png"); the
 * shared tools' loader (com.lorlabex.tools.imgloader) does the work.
 */
public final class ImgLoader {

    public static Request load(String url) {
        return new Request(com.lorlabex.tools.imgloader.ImgLoader.load(url));
    }
}
