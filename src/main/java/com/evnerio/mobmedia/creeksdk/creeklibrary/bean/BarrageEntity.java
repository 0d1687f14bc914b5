package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import android.text.SpannableStringBuilder;

import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;

/**
 * A row of the live room's barrage list: its type (chat, sticker, gift, notice ...) and what the
 * row shows.
 */
public class BarrageEntity {
    public int type;
    public int giftStage;
    public String url;
    public String chatText;
    public String streamerId;
    public RTMChatAttrBean.StyleBean style;
    public SpannableStringBuilder text;
    public boolean isRepetitionChatMsg;
    public long date = System.currentTimeMillis();

    public BarrageEntity(int type) {
        this.type = type;
    }

    public BarrageEntity(SpannableStringBuilder text, int type) {
        this.text = text;
        this.type = type;
    }
}
