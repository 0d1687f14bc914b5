/*
 * Base for window tabs: holds a tab's settings and the gift package chains parsed from JSON.
 * windowType is fixed by the constructor argument and cannot change afterwards. parseJsonObject
 * fills the remaining fields except isCurrent and sortGiftPkgChainInfos. Each chain is parsed with
 * the tab's package template, so packageTpl is read before the chain lists.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabInfo {

    /**
     * PayParams compares this with -1 to decide whether the window id and type come from the chain
     * instead of the tab.
     */
    public final int                                windowType;

    public String                                   windowId;
    public String                                   windowKey;
    public String                                   title;
    public String                                   filterId;
    public String                                   filterGroup;
    public boolean                                  isCurrent;
    public int                                      packageTpl;
    public int                                      isRecommend;
    public String                                   window_bg_img;
    public boolean                                  dot;
    public FreeGroupData                            freeGroupData;

    public List<GiftPkgChainInfo>                   giftPkgChainInfos;
    public List<GiftPkgChainInfo>                   growthFundPkgChainInfos;
    public List<GiftPkgChainInfo>                   mapGiftPkgChainInfos;
    public List<GiftPkgChainInfo>                   sortGiftPkgChainInfos;

    public TabInfo(int windowType) {
        this.windowType = windowType;
    }

    /**
     * title and group_data are required and throw when absent; all other keys are optional and
     * default to empty strings, 0 or false.
     */
    public void parseJsonObject(JSONObject jsonObject) throws Exception {
        windowId = jsonObject.optString("window_id");
        windowKey = jsonObject.optString("window_key");
        title = jsonObject.getString("title");
        filterId = jsonObject.optString("filter_id");
        filterGroup = jsonObject.optString("filter_group");
        packageTpl = jsonObject.optInt("package_tpl");
        isRecommend = jsonObject.optInt("is_recommend");
        window_bg_img = jsonObject.optString("window_bg_img");
        dot = jsonObject.optBoolean("dot");

        final JSONArray groupJsonArray = jsonObject.getJSONArray("group_data");
        giftPkgChainInfos = new ArrayList<>(groupJsonArray.length());
        for (int i = 0; i < groupJsonArray.length(); i++) {
            final GiftPkgChainInfo info = new GiftPkgChainInfo();
            final JSONObject chainJsonObject = groupJsonArray.getJSONObject(i);
            // packageTpl must already be read at this point, because every chain is parsed with
            // it.
            info.parseJsonObject(chainJsonObject, packageTpl);
            giftPkgChainInfos.add(info);
        }

        // The growth fund and map chain lists are always replaced with a new list, which stays
        // empty when its key is missing, so neither list is null after a successful parse.
        final JSONArray growthFundArray = jsonObject.optJSONArray("activity_growth_fund");
        growthFundPkgChainInfos = new ArrayList();
        if (null != growthFundArray) {
            for (int i = 0; i < growthFundArray.length(); i++) {
                GiftPkgChainInfo info = new GiftPkgChainInfo();
                JSONObject chainJsonObject = growthFundArray.getJSONObject(i);
                info.parseJsonObject(chainJsonObject, packageTpl);
                growthFundPkgChainInfos.add(info);
            }
        }

        final JSONArray mapJsonArray = jsonObject.optJSONArray("map_group_data");
        this.mapGiftPkgChainInfos = new ArrayList();
        if (null != mapJsonArray) {
            for (int i = 0; i < mapJsonArray.length(); ++i) {
                GiftPkgChainInfo info = new GiftPkgChainInfo();
                JSONObject chainJsonObject = mapJsonArray.getJSONObject(i);
                info.parseJsonObject(chainJsonObject, packageTpl);
                mapGiftPkgChainInfos.add(info);
            }
        }

        // When free_group_data is absent, freeGroupData keeps whatever value it had, which is null
        // on a fresh instance.
        final JSONObject freeGroupJsonObject = jsonObject.optJSONObject("free_group_data");
        if (null != freeGroupJsonObject) {
            freeGroupData = FreeGroupData.parseJsonObject(freeGroupJsonObject);
        }
    }

}
