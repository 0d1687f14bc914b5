/*
 * Sends one short-video analytics event to the server for each call. uploadEvent merges the
 * caller's parameters with common device fields, the user id, the event type and the game id, then
 * posts the map through AuthApi.uploadVideoEvent asynchronously. The call is skipped when there is
 * no network, and any exception while building or queueing the request is only logged. The
 * constants are the event names and types that callers pass as itemName and type.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoLogUtil {
    public static final String EVENT_VIDEO_NEXT_VIDEO = "video_next_video";
    public static final String EVENT_VIDEO_DELETE_COMMENT = "video_delete_comment";
    public static final String EVENT_BTN_COMMENT_SEND = "btn_comment_send";
    public static final String EVENT_SMS_COMMENT = "sms_comment";
    public static final String EVENT_TYPE_CLICK = "click";
    public static final String EVENT_VIDEO_LIKE_CANCEL = "video_like_cancel";
    public static final String EVENT_VIDEO_LIKE = "video_like";
    public static final String EVENT_BTN_BACK_TO_VIDEO = "btn_back_to_video";
    public static final String EVENT_SHOW_COMMENT_CLICK = "show_comment_click";
    public static final String EVENT_SHOW_VIDEO_PAGE = "show_video_page";
    public static final String EVENT_VIDEO_LIST_CLOSE = "video_list_close";
    public static final String EVENT_VIDEO_LIST_OPEN = "video_list_open";
    public static final String EVENT_VIDEO_WATCH = "video_watch";
    public static final String EVENT_UNFOLLOW = "unfollow";
    public static final String EVENT_FOLLOW = "follow";
    public static final String EVENT_TYPE_PLAY = "play";

    /**
     * Convenience form for events that need no extra parameters; the four-argument version creates
     * the empty map.
     */
    public static void uploadEvent(Context context, String type, String itemName) {
        uploadEvent(context, type, itemName, null);
    }

    /**
     * 短视频数据统计
     */
    public static void uploadEvent(Context context, String type, String itemName, HashMap<String, Object> reportParams) {
        if (!NetworkUtils.isNetworkAvaialble(context)) {
            return;
        }
        // A null map is replaced so callers can omit extras; a non-null map is filled in place and
        // so is changed for the caller.
        if (reportParams == null) {
            reportParams = new HashMap<>();
        }
        try {
            HashMap<String, Object> reportParamsDefault = getCommonParams();

            // Common fields go in first and the fixed keys after, so any caller entry named ext1,
            // ext2, ext3, ext10, position, user_id, type or game_id is overwritten.
            reportParams.putAll(reportParamsDefault);
            reportParams.put("position", itemName);
            reportParams.put("user_id", GSSLib.getUserInfo().getSuid());
            reportParams.put("type", type);
            reportParams.put("game_id", Double.valueOf(GSSLib.getGameId()));
            GSSLib.getUserInfo();

            // The request is queued rather than executed, so uploadEvent returns at once and never
            // reports whether the upload worked.
            RequestClient.getApi(AuthApi.class, context).uploadVideoEvent(
                    reportParams
            ).enqueue(new Callback<BaseModel<Object>>() {

                @Override
                public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {

                }

                @Override
                public void onFailure(Call<BaseModel<Object>> call, Throwable t) {

                }
            });

        } catch (Exception e) {
            LogHelper.e("videoLog", "upload exception ");
        }
    }


    private static HashMap<String, Object> getCommonParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ext1", "2.0.1");
        params.put("ext2", DeviceUtils.getDeviceName());
        params.put("ext3", DeviceUtils.getSystemVersion());
        params.put("ext10",getApiStr());
        return params;
    }


    /**
     * Derives an environment tag from the base URL, checked in order: a URL containing "api-fast"
     * gives "master" even if it also contains "pre-api", one containing only "pre-api" gives
     * "stag", and anything else falls back to "dev".
     */
    private static String getApiStr(){
        String api = "dev";
        if (GSSLib.BASE_URL.contains("api-fast")){
            api = "master";
        }else if (GSSLib.BASE_URL.contains("pre-api")){
            api = "stag";
        }
        return api;
    }
}
