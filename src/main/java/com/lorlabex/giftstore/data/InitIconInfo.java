/*
 * Carries the state of an entry icon and turns it into a JSON object with snake_case keys through
 * toJsonObj; type is "mall" unless changed.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class InitIconInfo {

    public  boolean    status;
    public  String     type = "mall";
    public  String     icon;
    public  String     name;
    public  long       endTime;
    public  boolean    dot;
    public  int        dotNum;
    public  int        windowId;
    public  String     windowKey;
    public  String     activityId;
    public  String     activityType;
    public  String     eventId;
    public  String     productId;
    public  String     pkgId;
    public  String     groupId;
    public  int        windowType;

    /**
     * An empty or null icon is replaced in the field itself with the URL built from the config's
     * default icon key, so the replacement lasts beyond this call.
     */
    public JSONObject toJsonObj(){
        if (TextUtils.isEmpty(icon)) {
            icon = ImgToUrl.keyToUrl(KGGiftStore.get().getConfig().defIcon());
        }
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "type", type);
        JsonUtil.put(obj, "dot", dot);
        JsonUtil.put(obj, "status", status);
        JsonUtil.put(obj, "icon", icon);
        JsonUtil.put(obj, "name", name);
        // endTime is held in milliseconds and written in seconds by integer division, so 90500
        // becomes 90.
        JsonUtil.put(obj, "end_time", endTime / 1000);
        JsonUtil.put(obj, "dot_num", dotNum);
        JsonUtil.put(obj, "window_id", windowId);
        JsonUtil.put(obj, "window_key", windowKey);
        JsonUtil.put(obj, "activity_id", activityId);
        JsonUtil.put(obj, "activity_type", activityType);
        JsonUtil.put(obj, "product_id", productId);
        JsonUtil.put(obj, "group_id", groupId);
        JsonUtil.put(obj, "package_id", pkgId);
        JsonUtil.put(obj, "window_type", windowType);
        JsonUtil.put(obj, "event_id", eventId);

        return obj;
    }

}
