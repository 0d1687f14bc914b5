/*
 * Holds the community SDK's endpoint settings and the current player's profile, and builds the
 * service URLs from them. parseConfig fills the base URLs, the entrance-data flag, the cutout
 * width and userInfo from one JSON object, so it should run before any URL getter; otherwise the
 * getters concatenate a null base URL as "null". The orientation field picks between the base URL
 * pair and its V2 pair. Subclasses supply the SDK version and the page URL, and the three-argument
 * getH5Url only adds an encoded extend value to that result.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.http.KGHttp;

import org.json.JSONObject;

public abstract class KGConfig {

    public String baseUrl;
    public String baseUrlV2;
    public String path;
    public String pathV2;

    public String                  biTrackKey;


    /**
     * 0 selects baseUrl (and path in subclasses); any other value selects the V2 variants.
     */
    protected int   orientation  = 0;
    public    String os           = "android";
    public    boolean isRequestEntranceData;
    public UserInfo userInfo = new UserInfo();

    public abstract String sdkVersion();

    public String getInitApi(){
        return baseUrl + "/api/init";
    }

    public String getInitApiV2(){
        return baseUrlV2 + "/api/init";
    }

    public String getUploadApi() {

        // E.g. orientation 0 and baseUrl "X" give "X/api/community/vertical/dynamic/batchUpload";
        // orientation 1 uses baseUrlV2 instead.
        return (orientation == 0 ? baseUrl : baseUrlV2) + "/api/community/vertical/dynamic/batchUpload";
    }

    public String getH5Url(String articleId, String articleType, String extend){

        String h5url = getH5Url(articleId, articleType);

        // extend is added only when both the built URL and extend are non-empty; the leading "&"
        // relies on the subclass URL already carrying a query string.
        if (!TextUtils.isEmpty(h5url) && !TextUtils.isEmpty(extend)){

            h5url += "&extend=" + KGHttp.encode(extend);
        }
        return h5url;
    }

    public abstract String getH5Url(String articleId, String articleType);

    /**
     * Player identity and profile strings, copied from the "userInfo" JSON object and sent as URL
     * query values.
     */
    protected static class UserInfo {
        public String gameId;
        public String serverId;
        public String gameUid;
        public String fpid;
        public String lang;
        public String transLang;
        public String gameToken;
        public String pkgChannel;


        public String name;
        public String avatar;
        public String portrait;
        public String serverTime;
        public String cityLV;
        public String lordLV;
        public String vipLV;
        public String passportToken;
        public String platformToken;
    }

    protected static class Article {
        public String articleId;
        public String articleType;
    }

    /**
     * Starts from the device's notch measurement when the object is created; parseConfig reads the
     * JSON value only when this is 0.
     */
    public int cutoutWidth = Util.getMaxNotchWidth();

    public void parseConfig(JSONObject json){

        // optString yields "" for a missing key, so formatUrl receives an empty string rather than
        // null.
        baseUrl     = Util.formatUrl(json.optString("baseUrl"));
        baseUrlV2     = Util.formatUrl(json.optString("baseUrlV2"));
        isRequestEntranceData = json.optBoolean("isRequestEntranceData");

        if (cutoutWidth == 0) {
            // A missing key gives NaN, which casts to 0 and leaves the width at 0; 32.7 would
            // become 32.
            cutoutWidth = (int) json.optDouble("cutoutWidth");
        }

        JSONObject jsUserInfo = json.optJSONObject("userInfo");
        // Without a "userInfo" object the previous values are kept; with one, each absent key
        // overwrites its field with "".
        if (null != jsUserInfo) {

            userInfo.gameId      = jsUserInfo.optString("gameId");
            userInfo.serverId    = jsUserInfo.optString("serverId");
            userInfo.gameUid     = jsUserInfo.optString("gameUid");
            userInfo.fpid        = jsUserInfo.optString("fpid");
            userInfo.lang        = jsUserInfo.optString("lang");
            userInfo.transLang   = jsUserInfo.optString("transLang");
            userInfo.gameToken   = jsUserInfo.optString("gameToken");
            userInfo.pkgChannel  = jsUserInfo.optString("pkgChannel");


            userInfo.name        = jsUserInfo.optString("name");
            userInfo.avatar      = jsUserInfo.optString("avatar");
            userInfo.portrait    = jsUserInfo.optString("portrait");
            userInfo.serverTime  = jsUserInfo.optString("serverTime");
            userInfo.cityLV      = jsUserInfo.optString("cityLV");
            userInfo.lordLV      = jsUserInfo.optString("lordLV");
            userInfo.vipLV      = jsUserInfo.optString("vipLV");
        }

    }

}
