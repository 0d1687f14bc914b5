package com.obterex.popupuniversal.bean;

import org.json.JSONObject;

/**
 * One popup of an event: the showEvent arguments it was asked for, and the popup's entry of the
 * event detail's popups_list (popups_id, popups_url, show_interval, callback_url).
 */
public class EventDetails {
    private String eventId = "";
    private String lang = "";
    private String jsonData = "";
    private String eventType = "";
    private String accountId = "";
    private String serverId = "";
    private String roleId = "";
    private String popupsId = "";
    private String popupsUrl = "";
    /**
     * "-1" once ever, "0" always, else hours between two shows.
     */
    private String showInterval = "0";
    private String callbackUrl = "";

    public void forJson(JSONObject json) {
        popupsId = json.optString("popups_id", "");
        popupsUrl = json.optString("popups_url", "");
        showInterval = json.optString("show_interval", "0");
        callbackUrl = json.optString("callback_url", "");
    }

    /**
     * Arabic pages read right to left: the close button goes to the left.
     */
    public boolean isArLang() {
        return lang != null && lang.toLowerCase().startsWith("ar");
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getPopupsId() {
        return popupsId;
    }

    public String getPopupsUrl() {
        return popupsUrl;
    }

    public String getShowInterval() {
        return showInterval;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
