/*
 * Holds a social platform user's six fields, fixed when the object is built, and renders them as
 * JSON. toJson starts from a put on null and adds each further field to the object that first call
 * returned. toString prints that same JSON.
 */
package com.obterex.sdk.social;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * A user as a social platform tells of them. toJson is what a helper's login hands on:
 * {"uid","avatar_url","name","gender","email","access_token"}, the empty parts left out.
 */
public class SocialUser {
    private final String uid;
    private final String avatarUrl;
    private final String name;
    private final String gender;
    private final String email;
    private final String accessToken;

    public SocialUser(String uid, String avatarUrl, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public JSONObject toJson() {
        JSONObject json = JsonUtil.put(null, "uid", uid);
        JsonUtil.put(json, "avatar_url", avatarUrl);
        JsonUtil.put(json, "name", name);
        JsonUtil.put(json, "gender", gender);
        JsonUtil.put(json, "email", email);
        return JsonUtil.put(json, "access_token", accessToken);
    }

    @Override
    public String toString() {
        // The text form is the JSON toJson builds, so it carries every field that toJson keeps,
        // the access token among them.
        return toJson().toString();
    }
}
