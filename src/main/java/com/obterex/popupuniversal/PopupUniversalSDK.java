/*
 * Drives the universal popup flow for a game. initConfig stores the game's callback and config and
 * fetches the event ids; showEvent fetches an event's popups and queues them; nextShow then shows
 * them one at a time in H5 views, moving on each time a view closes. Every outcome reaches the
 * game as a JSON envelope of code, type, message and data built by buildJson, including showEvent
 * status codes, BI tracking and events raised by the page's JavaScript. The queue in ConfigInfo,
 * lastEventId and closedAll are shared by showEvent, nextShow and closeAll. Per-popup show times
 * kept in FunSPref decide whether a queued popup is skipped.
 */
package com.obterex.popupuniversal;

import android.text.TextUtils;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunSPref;
import com.fun.sdk.base.utils.FunViewManager;
import com.obterex.popupuniversal.bean.ConfigInfo;
import com.obterex.popupuniversal.bean.EventDetails;
import com.obterex.popupuniversal.interfaces.FPNoticeCallback;
import com.obterex.popupuniversal.interfaces.OnFPPopupUniversalCallback;
import com.obterex.popupuniversal.utils.SdkTool;
import com.obterex.popupuniversal.views.FPH5View;
import com.obterex.sdk.popup_universal.Version;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.fun.sdk.base.utils.FunJson.optString;
import static com.fun.sdk.base.utils.FunJson.put;
import static com.fun.sdk.base.utils.FunJson.toJObject;

public class PopupUniversalSDK {

    public static final String TAG = "FPPopupUniversalSDK";
    public static final String VERSION = "1.0.0";
    /**
     * Created lazily by getInstance and never cleared here. ApiManager reads configInfo through
     * it.
     */
    private static PopupUniversalSDK instance;
    private ConfigInfo configInfo;
    private OnFPPopupUniversalCallback onFPPopupUniversalCallback;
    /**
     * Event id of the latest showEvent call that passed its checks, reported by eventShowFinish.
     * It is null until then and is sent as an empty string in that case.
     */
    private String lastEventId;
    /**
     * Set by closeAll so that the nextShow calls triggered by closing views do not send a second
     * eventShowFinish. showEvent clears it when it queues new popups.
     */
    private boolean closedAll;

    private PopupUniversalSDK() {
        Version.print();
    }

    public static PopupUniversalSDK getInstance() {
        if (instance == null) {
            instance = new PopupUniversalSDK();
        }
        return instance;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * 通用弹窗SDK初始化
     */
    public void initConfig(JSONObject configJson, OnFPPopupUniversalCallback onFPPopupUniversalCallback) {
        if (configJson == null) {
            return;
        }

        FunLog.d("{0} > PopupUniversalSDK.initConfig: {1}", TAG, configJson);

        // Each call replaces the callback that every later message goes to.
        this.onFPPopupUniversalCallback = onFPPopupUniversalCallback;

        configInfo = new ConfigInfo();
        configInfo.fromJson(configJson);
        // This is the same call closeAll uses to empty the popup queue, so a fresh config starts
        // with nothing pending.
        configInfo.addTaskList(null);


        ApiManager.getEventList((code, msg, data) -> {
            JSONArray eventIDS = null;
            // setEventIds is called only on code 0 with a data object. Any other result reaches
            // the game as code 1001.
            if (code == 0 && data != null) {
                eventIDS = data.optJSONArray("event_ids");
                configInfo.setEventIds(eventIDS);
            }
            JSONObject data1 = new JSONObject();
            // When the list arrived, data carries it under eventIDs. A success reply without
            // event_ids still reports code 0, but with null data.
            put(data1, "eventIDs", eventIDS == null ? new JSONArray() : eventIDS);


            onFPPopupUniversalCallback.sendMessage(buildJson(code == 0 ? 0 : 1001, "init", msg, eventIDS == null ? null : data1));
        });

        // 检查游戏内是否有待生效的赛事
        SdkTool.checkAndHandlePendingEvent();
    }


    /**
     * 展示赛事
     */
    public void showEvent(JSONObject args) {
        // Code 1 with empty ids means the arguments were null or initConfig has not stored a
        // config.
        if (args == null || configInfo == null) {
            showEventCallBack(1, "", "");
            return;
        }

        FunLog.d("{0} > PopupUniversalSDK.showEvent: {1}", TAG, args);

        String eventID = args.optString("eventId", "");
        String eventType = args.optString("eventType", "");
        String lang = args.optString("lang", Locale.getDefault().getLanguage());
        String accountId = args.optString("accountId", "");
        String serviceId = args.optString("serverId", "");
        String roleId = args.optString("roleId", "");
        // jsonData is copied as text into every queued popup. When absent, it defaults to an empty
        // JSON object string.
        String jsonData = args.has("jsonData") ? args.optString("jsonData") : "{}";

        // Events the config does not allow are refused with 1001 before any request is made.
        if (!configInfo.isShowEvent(eventID)) {
            showEventCallBack(1001, eventID, "");
            return;
        }

        // Code 1005 refuses a new event while popups from an earlier one are still queued. The
        // popup currently on screen has already been polled off the queue, so it does not count.
        if (configInfo.getDetails() != null && configInfo.getDetails().size() > 0) {
            showEventCallBack(1005, eventID, "");
            return;
        }

        // An explicit empty lang falls back to the device language, then to en. When lang is
        // absent, the optString default already supplies the device language.
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(lang)) {
                lang = "en";
            }
        }

        // Only the exact value zh is rewritten: zh becomes zh-cn, while zh-tw is sent unchanged.
        if (TextUtils.equals(lang, "zh")) {
            lang = "zh-cn";
        }

        // Recorded before the request, so it is already set even when the detail call later ends
        // in 1003.
        lastEventId = eventID;


        // The lambda needs an effectively final copy because lang may be reassigned above.
        String finalLang = lang;
        ApiManager.getEventDetails(accountId, serviceId, roleId, eventID, lang, (code, msg, data) -> {
            // A failed request or a non-zero server code gives 1003, and a missing or empty
            // popups_list gives 1004. Otherwise the list is queued.
            if (code == 0 && data != null) {
                JSONArray popupsList = data.optJSONArray("popups_list");
                if (popupsList != null && popupsList.length() > 0) {
                    LinkedList<EventDetails> details = new LinkedList<>();
                    for (int i = 0; i < popupsList.length(); i++) {
                        JSONObject temp = popupsList.optJSONObject(i);
                        if (temp == null) {
                            continue;
                        }
                        EventDetails eventDetails = new EventDetails();
                        // The caller's context is set on each entry first, and forJson is applied
                        // with the server entry afterwards.
                        eventDetails.setEventId(eventID);
                        eventDetails.setLang(finalLang);
                        eventDetails.setJsonData(jsonData);
                        eventDetails.setEventType(eventType);
                        eventDetails.setAccountId(accountId);
                        eventDetails.setServerId(serviceId);
                        eventDetails.setRoleId(roleId);
                        eventDetails.forJson(temp);

                        // Entries whose callback URL SdkTool.checkSkipEvent flags are dropped
                        // before queueing.
                        if (SdkTool.checkSkipEvent(eventDetails.getCallbackUrl())) {
                            FunLog.d("{0} > PopupUniversalSDK.showEvent skipEvent: {1} # {2}", TAG, eventID, eventDetails.getCallbackUrl());
                            continue;
                        }

                        details.add(eventDetails);
                    }
                    // If every entry was skipped, the list is empty and nextShow goes straight to
                    // eventShowFinish with code 0.
                    closedAll = false;
                    configInfo.addTaskList(details);
                    nextShow();
                    return;
                }
                showEventCallBack(1004, eventID, "");
                return;
            }
            showEventCallBack(1003, eventID, "");
        });
    }

    /**
     * 把链接转发给H5
     *
     * @param details 弹窗的配置信息
     */
    private void showH5Page(EventDetails details) {
        // The BI start record with is_show 1 is sent before the view is created.
        sdkPopupBiEvent(1, 1, details);

        String url = configInfo.getPopupUrl(details.getPopupsUrl(), details);
        String eventId = details.getEventId();

        String key = eventId + "_" + details.getPopupsId();
        FunLog.d("{0} > PopupUniversalSDK.showH5Page: {1}", TAG, key);
        // The show time in milliseconds is stored under the key eventId_popupsId, and nextShow
        // later reads it for the once-only and interval rules. For example, event 7 popup 3 is
        // stored under 7_3.
        FunSPref.putStr(FunSdk.getActivity(), key, String.valueOf(System.currentTimeMillis()));


        FPH5View view = (FPH5View) FPH5View.create(FunSdk.getActivity(), url, details, new FPNoticeCallback() {
            @Override
            public void onJavaScriptCallback(String functionName, Map<String, String> args) {
                if (TextUtils.equals("bi_track", functionName)) {
                    String trackStr = args.get("track_data");
                    JSONObject track = toJObject(trackStr);

                    JSONObject temp = new JSONObject();
                    put(temp, "event", "popups_up");
                    put(temp, "detail", track);
                    JSONObject biJson = buildJson(0, "bi", "", temp);

                    FunLog.i("{0} > PopupUniversalSDK.showH5Page.bi: {1}", TAG, biJson);

                    if (onFPPopupUniversalCallback != null) {
                        onFPPopupUniversalCallback.sendMessage(biJson);
                    }
                } else if (TextUtils.equals("event", functionName)) {
                    FunLog.d("{0} > PopupUniversalSDK.showH5Page.js: {1}", TAG, args);

                    JSONObject eventData = toJObject(args.get("event_data"));
                    String eventData1 = optString(eventData, "callback_url", "");
                    String popupId = optString(eventData, "popups_id", "");

                    if (SdkTool.consumeInnerEvent(eventId, eventData1, popupId)) {
                        // 消费赛事
                        FunLog.d("{0} > PopupUniversalSDK.showH5Page.js consumeInnerEvent: {1}", TAG, eventData1);
                        return;
                    }

                    JSONObject temp = new JSONObject();
                    put(temp, "eventData", eventData1);
                    put(temp, "eventID", eventId);
                    put(temp, "popupID", popupId);
                    JSONObject gameEventJson = buildJson(0, "gameEvent", "", temp);

                    if (onFPPopupUniversalCallback != null) {
                        onFPPopupUniversalCallback.sendMessage(gameEventJson);
                    }
                }
            }

            @Override
            public void onLoadOver() {

            }

            @Override
            public void onClosed() {
                FunLog.d("{0} > closed", TAG);
                // Closing a popup pulls the next one off the queue, which walks the queue through
                // the views one close at a time.
                nextShow();
            }
        }).setGroupAndViewId("fp-popup-universal", "popup_universal").setCancelable(true);

        FunViewManager.showView(view);
    }

    /**
     * Takes the head of the queue and decides by its showInterval. -1 shows a popup once per
     * stored key and skips it with code 1002 afterwards. 0 always shows it. Any other value is a
     * number of hours that must pass since the stored show time.
     */
    private void nextShow() {
        LinkedList<EventDetails> details = configInfo.getDetails();
        if (details != null && details.size() > 0) {
            EventDetails currentDetails = details.pollFirst();
            String eventId = currentDetails.getEventId();
            String popupsId = currentDetails.getPopupsId();
            String showInterval = currentDetails.getShowInterval();

            String key = eventId + "_" + popupsId;
            boolean contains = FunSPref.contains(FunSdk.getActivity(), key);

            if ("-1".equals(showInterval)) {
                if (contains) {
                    showEventCallBack(1002, eventId, popupsId);
                    sdkPopupBiEvent(1, 0, currentDetails);
                    // Skipped popups recurse straight to the next entry, one stack frame per
                    // skipped popup, and report is_show 0 to BI.
                    nextShow();
                    return;
                }
            } else if (!"0".equals(showInterval)) {
                String str = FunSPref.getStr(FunSdk.getActivity(), key);
                boolean available = !TextUtils.isEmpty(str);
                // Example: showInterval 24 and a stored time 10 hours old gives 36,000,000 ms,
                // which is at most 86,400,000 ms, so the popup is skipped without a showEvent
                // message. A missing stored time lets it show. A non-numeric interval or stored
                // value makes Long.parseLong throw.
                if (available && System.currentTimeMillis() - Long.parseLong(str) <= Long.parseLong(showInterval) * 60 * 60 * 1000) {
                    sdkPopupBiEvent(1, 0, currentDetails);
                    nextShow();
                    return;
                }
            }
            // Code 0 with the popup id tells the game this popup is being shown.
            showEventCallBack(0, eventId, popupsId);
            showH5Page(currentDetails);
        } else if (!closedAll) {
            eventShowFinish(0, lastEventId == null ? "" : lastEventId);
        }

    }

    public void closeAll() {
        // The queue is emptied first: each closed view's onClosed runs nextShow, which would show
        // the next queued popup.
        if (configInfo != null) {
            configInfo.addTaskList(null);
        }
        // Set before closing the views, since their close callbacks run nextShow on the now empty
        // queue.
        closedAll = true;
        FunViewManager.closeAllView("popup_universal");
        eventShowFinish(1, lastEventId == null ? "" : lastEventId);
    }


    /**
     * sdk 弹窗的bi数据
     *
     * @param type    弹窗状态 1:开始弹窗 其他:弹窗结束
     * @param isShow  0:不显示 1:显示
     */
    public void sdkPopupBiEvent(int type, int isShow, EventDetails info) {
        if (info == null || configInfo == null) {
            return;
        }

        JSONObject track = new JSONObject();
        put(track, "event", "popups_up");
        JSONObject detail = new JSONObject();
        // Only type 1 adds is_show, and every call in this class passes type 1. fp_id carries the
        // account id given to showEvent.
        put(detail, "type", type == 1 ? "start_windows_show" : "windows_close");
        put(detail, "event_id", info.getEventId());
        put(detail, "windows_type", info.getEventType());
        put(detail, "game_project", configInfo.getAppId());
        put(detail, "fp_id", info.getAccountId());
        put(detail, "windows_id", info.getPopupsId());
        if (type == 1) {
            put(detail, "is_show", isShow);
        }

        put(track, "detail", detail);

        JSONObject biMessage = buildJson(0, "bi", "", track);
        if (onFPPopupUniversalCallback != null) {
            onFPPopupUniversalCallback.sendMessage(biMessage);
        }
    }

    /**
     * Codes sent: 0 popup shown, 1 bad args or no config, 1001 event not allowed, 1002 once-only
     * popup already shown, 1003 detail request failed, 1004 no popups, 1005 popups still queued.
     */
    private void showEventCallBack(int code, String eventID, String popupId) {
        JSONObject data1 = new JSONObject();
        put(data1, "eventID", eventID);
        put(data1, "popupID", popupId);
        JSONObject showEventJson = buildJson(code, "showEvent", "", data1);

        if (onFPPopupUniversalCallback != null) {
            onFPPopupUniversalCallback.sendMessage(showEventJson);
        }
    }

    /**
     * Code 0 when the queue ran out, 1 when closeAll ended the sequence.
     */
    private void eventShowFinish(int code, String eventID) {
        JSONObject data1 = new JSONObject();
        put(data1, "eventID", eventID);
        JSONObject showEventJson = buildJson(code, "eventShowFinish", "", data1);

        if (onFPPopupUniversalCallback != null) {
            onFPPopupUniversalCallback.sendMessage(showEventJson);
        }
    }

    /**
     * Common envelope for every message built for the game. msg goes out under the key message.
     */
    public JSONObject buildJson(int code, String type, String msg, JSONObject data) {
        JSONObject jObject = new JSONObject();
        put(jObject, "code", code);
        put(jObject, "type", type);
        put(jObject, "message", msg);
        put(jObject, "data", data);

        return jObject;
    }

    /**
     * 把数据转发给游戏回调
     */
    public void callbackData(JSONObject data) {
        if (onFPPopupUniversalCallback == null) {
            FunLog.d("{0} > PopupUniversalSDK.callbackData callback is null", TAG);
            return;
        }

        // Forwards the object unchanged, without wrapping it through buildJson.
        onFPPopupUniversalCallback.sendMessage(data);
    }
}
