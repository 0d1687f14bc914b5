/*
 * Supplies SDK version "2.5" and builds the community page URL. The orientation chooses the base
 * URL and path, then the player fields, SDK version, track key, layout offsets and device
 * identifiers are appended as URL-encoded query parameters. Article type and article ID are added
 * last, and only when non-empty.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;

public final class KGConfigImpl extends KGConfig {


    @Override
    public String sdkVersion() {

        // Also sent as the sdk_version query parameter by getH5Url.
        return "2.5";
    }

    @Override
    public String getH5Url(String articleId, String articleType){

        // Orientation 0 pairs baseUrl with path; any other value pairs baseUrlV2 with pathV2.
        String bUrl = orientation == 0 ? baseUrl : baseUrlV2;
        String vPath = orientation == 0 ? path : pathV2;

        // top is the notch width plus 14 scaled against a 1280x720 reference and truncated to int;
        // e.g. notch 80 and a scale of 1.5 give 80 + 21 = 101. bottom is always 0.
        StringBuilder url = new StringBuilder(bUrl)
                .append("/")
                .append(vPath)
                .append("?gameid=")
                .append(KGHttp.encode(userInfo.gameId))
                .append("&sid=")
                .append(KGHttp.encode(userInfo.serverId))
                .append("&fpid=")
                .append(KGHttp.encode(userInfo.fpid))
                .append("&uid=")
                .append(KGHttp.encode(userInfo.gameUid))
                .append("&os=")
                .append(KGHttp.encode(os))
                .append("&channel=")
                .append(KGHttp.encode(userInfo.pkgChannel))
                .append("&lang=")
                .append(KGHttp.encode(userInfo.lang))
                .append("&game_token=")
                .append(KGHttp.encode(userInfo.gameToken))
                .append("&sdk_version=")
                .append(KGHttp.encode(sdkVersion()))
                .append("&track_key=")
                .append(KGHttp.encode(biTrackKey))
                .append("&name=")
                .append(KGHttp.encode(userInfo.name))
                .append("&avatar=")
                .append(KGHttp.encode(userInfo.avatar))
                .append("&portrait=")
                .append(KGHttp.encode(userInfo.portrait))
                .append("&server_time=")
                .append(KGHttp.encode(userInfo.serverTime))
                .append("&city_lv=")
                .append(KGHttp.encode(userInfo.cityLV))
                .append("&lord_lv=")
                .append(KGHttp.encode(userInfo.lordLV))
                .append("&vip_lv=")
                .append(KGHttp.encode(userInfo.vipLV))
                .append("&top=")
                .append(Util.getMaxNotchWidth() + (int)(14 * UIUtil.calculateScale(new int[]{1280,720}))) //+14
                .append("&bottom=")
                .append(0)
                .append("&android_id=")
                .append(KGHttp.encode(Util.getAndroidId()))
                .append("&gaid=")
                .append(KGHttp.encode(Util.getGoogleGaid()));

        // Type is appended before ID; either is skipped when null or empty, so the URL still works
        // without an article.
        if (!TextUtils.isEmpty(articleType)){
            url.append("&article_type=")
                    .append(KGHttp.encode(articleType));
        }

        if (!TextUtils.isEmpty(articleId)){
            url.append("&article_id=")
                    .append(KGHttp.encode(articleId));
        }
        return url.toString();
    }
}
