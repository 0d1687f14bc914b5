package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * Hears the danmaku view prepare and release danmakus: a released one drops the text it held.
 */
public class CacheStufferAdapter extends BaseCacheStuffer.Proxy {
    private final IDanmakuView danmakuView;

    public CacheStufferAdapter(IDanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    @Override
    public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        danmaku.text = "";
    }
}
