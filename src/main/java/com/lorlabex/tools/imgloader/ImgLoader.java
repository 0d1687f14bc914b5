package com.lorlabex.tools.imgloader;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into views: from http(s) URLs (kept on disk), from the assets
 * ("android_asset://dir/file.png") or from files ("file://..." or a path).
 */
public final class ImgLoader {
    private static final ImgCache cache = new ImgCache();
    private static final ImgDecoder decoder = new ImgDecoder();
    /** The newest request of each view (UI thread only): an older one that finishes later is dropped. */
    static final Map<View, Request> targets = new WeakHashMap<>();

    public static Request load(String url) {
        return new Request(url);
    }

    public static ImgCache getCache() {
        return cache;
    }

    public static ImgDecoder getDecoder() {
        return decoder;
    }
}
