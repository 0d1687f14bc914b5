/*
 * Reads a package group (id, name, description and its packages) from JSON through the static
 * parseJsonObject factory, which returns a new instance on each call.
 */
package com.lorlabex.giftstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeGroupData {
    private String groupId;
    private String name;
    private String desc;

    public List<GiftPkgInfo> giftPkgInfos;

    /**
     * group_id, name and desc fall back to empty strings when absent, but gift_package must be
     * present as an array or parsing throws; each entry becomes one GiftPkgInfo, kept in array
     * order.
     */
    public static FreeGroupData parseJsonObject(JSONObject jsonObject) throws Exception{
        FreeGroupData freeGroupData = new FreeGroupData();
        freeGroupData.groupId = jsonObject.optString("group_id");
        freeGroupData.name = jsonObject.optString("name");
        freeGroupData.desc = jsonObject.optString("desc");
        JSONArray giftPackage = jsonObject.getJSONArray("gift_package");
        freeGroupData.giftPkgInfos = new ArrayList<>();
        for (int i = 0; i < giftPackage.length(); i++) {
            GiftPkgInfo giftPkgInfo = new GiftPkgInfo();
            giftPkgInfo.parseJsonObject(giftPackage.getJSONObject(i));
            freeGroupData.giftPkgInfos.add(giftPkgInfo);
        }
        return freeGroupData;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
