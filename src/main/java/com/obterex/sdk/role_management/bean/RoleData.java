/*
 * Role entry filled by fromJson from one element of the server's data array. org.json's opt
 * getters turn missing fields into 0 or an empty string instead of throwing. equals and hashCode
 * use only fpid, so two entries for the same role match whatever their other fields.
 */
package com.obterex.sdk.role_management.bean;

import org.json.JSONObject;

/** One role of the account, as the role server lists it; a role is its fpid. */
public class RoleData {
    private long fpid;
    private String role_name;
    private String avatar;
    private String level;
    private String server_name;
    private long lastLogin;

    public static RoleData fromJson(JSONObject json) {
        RoleData role = new RoleData();
        // A missing "fpid" reads as 0.
        role.fpid = json.optLong("fpid");
        role.role_name = json.optString("role_name");
        role.avatar = json.optString("avatar");
        role.level = json.optString("level");
        role.server_name = json.optString("server_name");
        // Read from the JSON key "last_login".
        role.lastLogin = json.optLong("last_login");
        return role;
    }

    public long getFpid() {
        return fpid;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevel() {
        return level;
    }

    public String getServer_name() {
        return server_name;
    }

    /** Seconds. */
    public long getLastLogin() {
        return lastLogin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoleData && ((RoleData) o).fpid == fpid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(fpid);
    }
}
