/*
 * Abstract base for a tab whose windowType is fixed at construction while parseJsonObject fills
 * the rest from JSON, building one GiftPkgChainInfo per entry of group_data in array order, then
 * an optional FreeGroupData.
 */
package com.lorlabex.giftstore.user;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabInfo {

    public final int windowType;
    public String windowId;
    public String title;
    public String filterId;
    public String filterGroup;
    protected int packageTpl;
    public int isRecommend;
    public List<GiftPkgChainInfo> giftPkgChainInfos;
    public FreeGroupData freeGroupData;
    public boolean dot;
    public boolean isCurrent;

    public TabInfo(int windowType) {
        this.windowType = windowType;
    }

    /**
     * window_id, title and group_data throw when absent, while the other keys fall back to
     * org.json defaults (empty string, 0, false); packageTpl is read before the loop because each
     * chain entry is parsed with it.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        windowId = jsonObject.getString("window_id");
        title = jsonObject.getString("title");
        filterId = jsonObject.optString("filter_id");
        filterGroup = jsonObject.optString("filter_group");
        packageTpl = jsonObject.optInt("package_tpl");
        isRecommend = jsonObject.optInt("is_recommend");
        dot = jsonObject.optBoolean("dot");
        JSONArray jsonArray = jsonObject.getJSONArray("group_data");
        giftPkgChainInfos = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.parseJsonObject(jsonArray.getJSONObject(i), packageTpl);
            giftPkgChainInfos.add(chainInfo);
        }
        JSONObject freeGroupObject = jsonObject.optJSONObject("free_group_data");
        // When free_group_data is absent, freeGroupData keeps whatever value it already had.
        if (freeGroupObject != null) freeGroupData = FreeGroupData.parseJsonObject(freeGroupObject);
    }
}
