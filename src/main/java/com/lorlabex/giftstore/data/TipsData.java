/*
 * Holds a tip message with timing and count fields; toJsonObject writes a fixed "tips" type plus
 * the tips text and tipsTimes into a new JSON object.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class TipsData {

    public String id;
    public String tips;
    public long tipsTimes;
    public long endTime;
    public int tipsMaxCount;
    public long tipsInterval;

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "type", "tips");
        JsonUtil.put(jsonObject, "tips", tips);
        JsonUtil.put(jsonObject, "tips_times", tipsTimes);
        return jsonObject;
    }
}
