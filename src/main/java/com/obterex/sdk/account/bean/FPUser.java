package com.obterex.sdk.account.bean;

import org.json.JSONObject;

/**
 * A user of the FP user center: its uid there, its names and the session key the center issued.
 */
public class FPUser {
    public long fpUid;
    public String userDisplayName;
    public String displayName;
    public String sessionKey;

    /** From the user center's answer: {"fp_uid":..,"user_display_name":..,"display_name":..,"session_key":..}. */
    public static FPUser fromJson(JSONObject json) {
        FPUser user = new FPUser();
        user.fpUid = json.optLong("fp_uid");
        user.userDisplayName = json.optString("user_display_name", null);
        user.displayName = json.optString("display_name", null);
        user.sessionKey = json.optString("session_key", null);
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fp_uid", fpUid);
            json.put("user_display_name", userDisplayName);
            json.put("display_name", displayName);
            json.put("session_key", sessionKey);
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return "FPUser{fpUid=" + fpUid + ", displayName=" + displayName + "}";
    }
}
