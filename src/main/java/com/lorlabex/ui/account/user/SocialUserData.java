package com.lorlabex.ui.account.user;

import org.json.JSONObject;

/**
 * One platform of the current account as the passport's social info tells it: its type, the id on
 * that platform, its name there and whether it is bound.
 */
public class SocialUserData {
    private final SocialType type;
    private final String socialId;
    private final String name;
    private final boolean binding;

    public SocialUserData(SocialType type, String socialId, String name, boolean binding) {
        this.type = type;
        this.socialId = socialId;
        this.name = name;
        this.binding = binding;
    }

    /** {"type":"lorlabex","social_id":"42","name":"...","is_binding":true}; null for an unknown type. */
    public static SocialUserData fromJson(JSONObject json) {
        SocialType type = SocialType.fromString(json.optString("type"));
        if (type == null) {
            return null;
        }
        return new SocialUserData(type, json.optString("social_id"), json.optString("name"), json.optBoolean("is_binding"));
    }

    public SocialType getType() {
        return type;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getName() {
        return name;
    }

    public boolean isBinding() {
        return binding;
    }
}
