/*
 * Holds the store entry icon's state and writes it as a JSON object typed mall.
 */
package com.lorlabex.giftstore.user;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class InitIconInfo {

    public boolean status;

    public boolean dot;

    public String  icon;

    public String  name;

    public int     dotNum;

    public long    endTime;

    /**
     * An empty or null icon is replaced by the config's default icon URL, and that URL stays in
     * the field afterwards. endTime is divided by 1000 with integer division, e.g. 90500 becomes
     * 90.
     */
    public JSONObject toJsonObj() {

        if (TextUtils.isEmpty(icon)) {
            icon = ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().defIcon());
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "type",    "mall");
        JsonUtil.put(json, "dot",     dot);
        JsonUtil.put(json, "status",  status);
        JsonUtil.put(json, "icon",    icon);
        JsonUtil.put(json, "name",    name);
        JsonUtil.put(json, "end_time", endTime / 1000);
        JsonUtil.put(json, "dot_num", dotNum);

        return json;
    }
}
