package com.obterex.popupuniversal.bean;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The game's init config (baseUrl, appId, channel, subChannel), the ids of the events the server
 * lists as active, and the queue of popups that showEvent fills.
 */
public class ConfigInfo {
    private String baseUrl = "";
    private String appId = "";
    private String channel = "";
    private String subChannel = "";
    private JSONArray eventIds;
    private LinkedList<EventDetails> details;

    public void fromJson(JSONObject json) {
        baseUrl = json.optString("baseUrl", "");
        appId = json.optString("appId", "");
        channel = json.optString("channel", "");
        subChannel = json.optString("subChannel", "");
    }

    /**
     * Replaces the queue; null empties it.
     */
    public void addTaskList(LinkedList<EventDetails> list) {
        details = list;
    }

    public LinkedList<EventDetails> getDetails() {
        return details;
    }

    public void setEventIds(JSONArray eventIds) {
        this.eventIds = eventIds;
    }

    /**
     * Only the events that the event list named may show.
     */
    public boolean isShowEvent(String eventId) {
        if (eventIds == null) {
            return false;
        }
        for (int i = 0; i < eventIds.length(); i++) {
            if (eventIds.optString(i).equals(eventId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The popup's page with what it needs to know of the game and the player in its query.
     */
    public String getPopupUrl(String popupsUrl, EventDetails info) {
        return Uri.parse(popupsUrl).buildUpon()
                .appendQueryParameter("game_project", appId)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("sub_channel", subChannel)
                .appendQueryParameter("event_id", info.getEventId())
                .appendQueryParameter("event_type", info.getEventType())
                .appendQueryParameter("popups_id", info.getPopupsId())
                .appendQueryParameter("lang", info.getLang())
                .appendQueryParameter("account_id", info.getAccountId())
                .appendQueryParameter("server_id", info.getServerId())
                .appendQueryParameter("role_id", info.getRoleId())
                .appendQueryParameter("json_data", info.getJsonData())
                .build().toString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getSubChannel() {
        return subChannel;
    }
}
