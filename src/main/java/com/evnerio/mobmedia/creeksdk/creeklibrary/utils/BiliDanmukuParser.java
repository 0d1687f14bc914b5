/*
 * Turns an XML string of Bili-style d elements into library danmakus, skipping entries with fewer
 * than four attribute fields; a source that is not a String gives an empty set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads danmakus in the Bili XML form: {@code <d p="time,type,size,color,...">text</d>}.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
    /**
     * Captures the p attribute and the element text; an element whose text contains '<' does not
     * match.
     */
    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (!(mDataSource instanceof String)) {
            return danmakus;
        }
        Matcher m = ITEM.matcher((String) mDataSource);
        while (m.find()) {
            String[] p = m.group(1).split(",");
            if (p.length < 4) {
                continue;
            }
            // p is read as time,type,size,color: p="12.5,1,25,16711680" gives type 1, time 12500
            // ms, size 25 and colour 0xFFFF0000, the OR adding a full alpha byte; a non-numeric
            // field throws NumberFormatException and ends parsing.
            BaseDanmaku danmaku = new BaseDanmaku(Integer.parseInt(p[1]));
            danmaku.setTime((long) (Float.parseFloat(p[0]) * 1000));
            danmaku.textSize = Float.parseFloat(p[2]);
            danmaku.textColor = (int) (0xFF000000L | Long.parseLong(p[3]));
            danmaku.text = m.group(2);
            danmakus.items.add(danmaku);
        }
        return danmakus;
    }
}
