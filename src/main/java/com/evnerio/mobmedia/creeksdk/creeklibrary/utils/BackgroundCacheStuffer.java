package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * Draws the danmakus' text with their spans (the danmaku library's spanned stuffer).
 */
public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    public BackgroundCacheStuffer(Context context) {
    }
}
