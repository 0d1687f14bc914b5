/*
 * Read-only profile of the viewer: ids, names, tags, avatar and VIP level; both AuthBean and
 * RTMChatAttrBean carry one.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * The signed-in viewer as the live server knows them.
 */
public class UserInfoBean {
    private String uid;
    private String suid;
    private String nickname;
    private String richName;
    private String worldRichName;
    /**
     * Tags are kept as raw JsonElement values, so callers must read their shape themselves.
     */
    private List<JsonElement> tagsForUser;
    private String avatar;
    /**
     * An int, so it reads 0 when unset; an unset level and level 0 look the same.
     */
    private int igsVipLevel;

    public String getUid() {
        return uid;
    }

    public String getSuid() {
        return suid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRichName() {
        return richName;
    }

    public String getWorldRichName() {
        return worldRichName;
    }

    public List<JsonElement> getTagsForUser() {
        return tagsForUser;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIgsVipLevel() {
        return igsVipLevel;
    }
}
