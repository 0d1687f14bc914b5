/*
 * Builds analytics events for the gift store and hands them on. Most public methods follow one
 * path: get the callback from KGGiftStore, return at once if there is none, fill a JSONObject with
 * event and action_type, then pass it through buildBaseJson or buildBI2BaseJson to the callback.
 * Chain data goes under "message" as one string per chain, with ten fields joined by "||" and
 * keyed by the chain's position. Tab and activity data goes under "activity_message" as one more
 * "||"-joined string. The last three methods skip the callback and send straight through
 * BiHelper.sendBi, and all tab, trigger and track-key data is read fresh from KGGiftStore's config
 * on every call.
 */
package com.lorlabex.giftstore.utils;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton whose only field is its own instance; every event method reads what it needs from its
 * arguments or from KGGiftStore, so calls do not depend on one another or on call order.
 */
public class BiUtil {
    private static BiUtil biUtil;
    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static BiUtil get() {
        if (biUtil == null) {
            synchronized (BiUtil.class) {
                if (biUtil == null) {
                    biUtil = new BiUtil();
                }
            }
        }
        return biUtil;
    }

    /**
     * Written in place of an absent or unused value in a "||"-joined string, so every field
     * position is still present and later fields keep their index when the string is split.
     */
    public static final String NULL = "null";

    /**
     * Reports the outcome of a data request: status becomes action_type, and the flag becomes
     * "success" or "failed".
     */
    public void requestData(String status, boolean isSuccess) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "request_data");
        JsonUtil.put(msg, "action_type", status);
        JsonUtil.put(msg, "status", isSuccess ? "success" : "failed");

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a popup opened by a trigger. The chain's key is the position of the config trigger
     * whose trigger_id equals String.valueOf of this trigger's id. Example: config ids "7", "9",
     * "12" and a trigger with id 9 give key "1". If nothing matches, or the config list is null or
     * empty, the key stays 0.
     */
    public void openTriggerWindow(TriggerInfo triggerInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        List<TriggerInfo> triggerInfos = KGGiftStore.get().getConfig().triggerInfos;
        int index = 0;
        if (triggerInfos != null && !triggerInfos.isEmpty()) {
            for (int i = 0; i < triggerInfos.size(); i++) {
                // The config trigger's trigger_id is dereferenced, so each entry in the config
                // list needs a non-null id for the search to get past it.
                if (triggerInfos.get(i).trigger_id.equals(String.valueOf(triggerInfo.trigger_id))) {
                    index = i;
                    break;
                }
            }
        }

        GiftPkgChainInfo chainInfo = triggerInfo.chainInfo;
        // Only the first package of the trigger's chain is reported, so the chain must hold at
        // least one package or get(0) throws.
        GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action_type", "popup");
        JsonUtil.put(msg, "event", "open_store");

        // Five placeholders, then type__id__value with double underscores. Example: event_type
        // "level", event_id 3, event_value 10 give "null||null||null||null||null||level__3__10".
        String activity_message = NULL
                + "||" + NULL
                + "||" + NULL
                + "||" + NULL
                + "||" + NULL
                + "||"
                + triggerInfo.event_type
                + "__"
                + triggerInfo.event_id
                + "__"
                + triggerInfo.event_value;

        // Built by hand and not through JSONObject: the key is quoted, the fields after the colon
        // are not. is_free is written "0" when the package is free and "1" otherwise, and a
        // trailing "||" comes before the closing brace.
        String tempMsg = "{"
                + "\"" + index + "\""
                + ":"
                + NULL
                + "||" + chainInfo.groupId
                + "||" + chainInfo.isRecommend
                + "||" + pkgInfo.packageId
                + "||" + pkgInfo.md5Code
                + "||" + NULL
                + "||" + (pkgInfo.isFree() ? "0" : "1")
                + "||" + NULL
                + "||" + "}";


        JsonUtil.put(msg, "message", tempMsg);
        JsonUtil.put(msg, "activity_message", activity_message);

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a click that opened the whole store. Every tab is walked in order. Each activity tab
     * (windowType 2) adds one quoted entry to activity_message, and every chain that has packages
     * adds one entry to message.
     */
    public void openStoreWindow() {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();
        JsonUtil.put(msg, "action_type", "click");
        JsonUtil.put(msg, "event", "open_store");

        StringBuilder chainSB = new StringBuilder();
        StringBuilder msgSB = new StringBuilder();
        StringBuilder activityMsgSB = new StringBuilder();

        // Both strings are opened here and closed after the loop, once it is known whether any
        // entry was written.
        msgSB.append('{');
        activityMsgSB.append('{');

        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        // Each reported chain takes the next key, so that no two entries share one.
        int key = 0;
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);

            // windowType 2 is taken to mean the tab is an ActivityTabInfo; the cast throws if
            // another class carries that value.
            if (tabInfo.windowType == 2) {
                ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;

                activityMsgSB.append('"');
                activityMsgSB.append(activityTabInfo.windowId); // window_id
                activityMsgSB.append("||");
                activityMsgSB.append(activityTabInfo.windowKey); // track_key
                activityMsgSB.append("||");
                activityMsgSB.append(activityTabInfo.activityId); // activity_id
                activityMsgSB.append("||");
                activityMsgSB.append(activityTabInfo.activityType); // activity_type
                activityMsgSB.append("||");
                // getSelfOrNull turns a null or empty filter into the NULL placeholder.
                activityMsgSB.append(getSelfOrNull(tabInfo.filterId)); // filterId
                activityMsgSB.append("||");
                activityMsgSB.append(getSelfOrNull(tabInfo.filterGroup)); // filterGroupId
                activityMsgSB.append("||");
                activityMsgSB.append(NULL);
                activityMsgSB.append('"');
                // Every entry ends with a comma. The one left after the last entry is removed
                // after the loop.
                activityMsgSB.append(',');
            }

            List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
            // Non-activity tabs keep this empty list, so when their own chain list is empty or
            // null the inner loop runs zero times.
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
            if (tabInfo.windowType == 2) {
                taskChainInfos = ((ActivityTabInfo)tabInfo).getTaskChainInfo();
            }

            // An activity tab without ordinary chains reports its task chains in their place.
            if (listIsEmpty(chainInfos)) {
                chainInfos = taskChainInfos;
            }

            for (int j = 0; j < chainInfos.size(); j++) {
                // The builder is reused, so it is cleared before each chain, including chains that
                // are then skipped.
                chainSB.setLength(0);
                GiftPkgChainInfo chainInfo = chainInfos.get(j);
                // A chain with no packages is skipped and uses no key, so the keys stay
                // consecutive.
                if (listIsEmpty(chainInfo.giftPkgInfos)) {
                    continue;
                }

                chainSB.append(tabInfo.windowId); // window_id
                chainSB.append("||");
                chainSB.append(tabInfo.windowKey); // track_key
                chainSB.append("||");
                chainSB.append(chainInfo.groupId); // group_id
                chainSB.append("||");
                chainSB.append(tabInfo.isRecommend); // is_recommend
                chainSB.append("||");
                // Package fields come from the chain's default package. defGiftPkgIndex must be
                // within giftPkgInfos, or get throws and no event is sent.
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
                chainSB.append("||");
                chainSB.append(chainInfo.defGiftPkgIndex); // index
                chainSB.append("||");
                // is_free here is "1" for a free package and "0" otherwise.
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
                chainSB.append("||");
                chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

                // Appends an entry of the form "key":"fields",. Example: two tabs with two and one
                // chains give keys "0", "1" and "2".
                msgSB.append("\"").append(key++).append("\":\"").append(chainSB).append("\",");
            }
        }

        // If anything was appended, the last character is the trailing comma and is overwritten
        // with the closing brace. Otherwise only "{" is present, and appending gives "{}".
        if (msgSB.length() > 1) {
            msgSB.setCharAt(msgSB.length() - 1, '}');
        } else {
            msgSB.append('}');
        }

        JsonUtil.put(msg, "message", msgSB.toString());

        // Same closing step for activity_message, done by truncating and then appending. "{x,"
        // becomes "{x}", and a lone "{" becomes "{}".
        if (activityMsgSB.length() > 1) {
            activityMsgSB.setLength(activityMsgSB.length() - 1);
        }
        activityMsgSB.append('}');

        JsonUtil.put(msg, "activity_message", activityMsgSB.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));

    }

    /**
     * Reports a popup that opened the store on one tab. The entries are the same as in
     * openStoreWindow, but each key is the chain's position in the list, so a skipped chain leaves
     * a gap. Example: if chain 1 has no packages, the keys are "0" and "2".
     */
    public void openPopupWindow(TabInfo tabInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null || tabInfo == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action_type", "popup");
        JsonUtil.put(msg, "event", "open_store");

        StringBuilder chainSB = new StringBuilder();
        StringBuilder msgSB = new StringBuilder();
        StringBuilder activityMessage = new StringBuilder();

        msgSB.append('{');
        activityMessage.append('{');

        // An activity tab contributes one quoted entry; any other tab leaves activity_message as
        // "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;

            activityMessage.append('"');
            activityMessage.append(activityTabInfo.windowId); // window_id
            activityMessage.append("||");
            activityMessage.append(activityTabInfo.windowKey); // track_key
            activityMessage.append("||");
            activityMessage.append(activityTabInfo.activityId); // activity_id
            activityMessage.append("||");
            activityMessage.append(activityTabInfo.activityType); // activity_type
            activityMessage.append("||");
            activityMessage.append(getSelfOrNull(tabInfo.filterId)); // filterId
            activityMessage.append("||");
            activityMessage.append(getSelfOrNull(tabInfo.filterGroup)); // filterGroupId
            activityMessage.append("||");
            activityMessage.append(NULL);
            activityMessage.append('"');
            activityMessage.append(',');
        }

        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
        if (tabInfo.windowType == 2) {
            taskChainInfos = ((ActivityTabInfo)tabInfo).getTaskChainInfo();
        }

        // An empty or null chain list falls back to the activity's task chains; for other tabs it
        // falls back to an empty list.
        if (listIsEmpty(chainInfos)) {
            chainInfos = taskChainInfos;
        }

        for (int i = 0; i < chainInfos.size(); i++) {
            chainSB.setLength(0);
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            // A chain with no packages is left out, but its position index is still used up.
            if (listIsEmpty(chainInfo.giftPkgInfos)) {
                continue;
            }

            chainSB.append(tabInfo.windowId); // window_id
            chainSB.append("||");
            chainSB.append(tabInfo.windowKey); // track_key
            chainSB.append("||");
            chainSB.append(chainInfo.groupId); // group_id
            chainSB.append("||");
            chainSB.append(tabInfo.isRecommend); // is_recommend
            chainSB.append("||");
            // defGiftPkgIndex must point inside giftPkgInfos.
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
            chainSB.append("||");
            chainSB.append(chainInfo.defGiftPkgIndex); // index
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
            chainSB.append("||");
            chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

            // The loop index is the key, unlike the running counter in openStoreWindow.
            msgSB.append("\"").append(i).append("\":\"").append(chainSB).append("\",");
        }

        // Closes the braces the same way as openStoreWindow: the trailing comma becomes "}", or
        // "{}" is written when nothing was added.
        if (msgSB.length() > 1) {
            msgSB.setCharAt(msgSB.length() - 1, '}');
        } else {
            msgSB.append('}');
        }

        JsonUtil.put(msg, "message", msgSB.toString());

        if (activityMessage.length() > 1) {
            activityMessage.setLength(activityMessage.length() - 1);
        }
        activityMessage.append('}');

        JsonUtil.put(msg, "activity_message", activityMessage.toString());
        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a popup for one chain. Tabs are searched in order for the first chain whose groupId
     * equals the given chain's groupId, and that chain is reported under its position in that tab.
     * The given chain's groupId must be non-null.
     */
    public void openPopupWindow(GiftPkgChainInfo chainInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null || chainInfo == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action_type", "popup");
        JsonUtil.put(msg, "event", "open_store");

        // message is built as a JSONObject and serialized with toString, not concatenated by hand
        // as in the other popup methods.
        JSONObject chainMsg = new JSONObject();
        StringBuilder chainSB = new StringBuilder();
        StringBuilder activityMessage = new StringBuilder();

        activityMessage.append('{');

        // The tab list comes from the config on every call, so the match follows the current tab
        // order.
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        // only the first tab containing a chain with the same group is reported
        tabLoop:
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);

            List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
            List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
            if (tabInfo.windowType == 2) {
                taskChainInfos = ((ActivityTabInfo)tabInfo).getTaskChainInfo();
            }

            if (listIsEmpty(chainInfos)) {
                chainInfos = taskChainInfos;
            }

            for (int j = 0; j < chainInfos.size(); j++) {
                GiftPkgChainInfo temp = chainInfos.get(j);
                if (chainInfo.groupId.equals(temp.groupId)) {
                    chainSB.setLength(0);
                    // If the matching chain has no packages, no message entry is written, but the
                    // activity entry is still added and the search ends.
                    if (!listIsEmpty(temp.giftPkgInfos)) {
                        // Chains with a matching group always take their default package.
                        chainSB.append(tabInfo.windowId) // window_id
                                .append("||")
                                .append(tabInfo.windowKey) // track_key
                                .append("||")
                                .append(temp.groupId) // group_id
                                .append("||")
                                .append(tabInfo.isRecommend) // is_recommend
                                .append("||")
                                .append(temp.giftPkgInfos.get(temp.defGiftPkgIndex).packageId) // package_id
                                .append("||")
                                .append(temp.giftPkgInfos.get(temp.defGiftPkgIndex).md5Code) // md5code
                                .append("||")
                                .append(temp.defGiftPkgIndex) // index
                                .append("||")
                                .append(temp.giftPkgInfos.get(temp.defGiftPkgIndex).isFree() ? "1" : "0") // is_free
                                .append("||")
                                .append(temp.algorithmName); // algorithm_name

                        // Key is j, the chain's position in the tab where it was found.
                        JsonUtil.put(chainMsg, Integer.toString(j), chainSB.toString());
                    }
                    // The activity entry is added only when the matching chain's tab is an
                    // activity tab.
                    if (tabInfo.windowType == 2) {
                        ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;

                        activityMessage.append('"');
                        activityMessage.append(tabInfo.windowId); // window_id
                        activityMessage.append("||");
                        activityMessage.append(tabInfo.windowKey); // track_key
                        activityMessage.append("||");
                        activityMessage.append(activityTabInfo.activityId); // activity_id
                        activityMessage.append("||");
                        activityMessage.append(activityTabInfo.activityType); // activity_type
                        activityMessage.append("||");
                        // An empty filterId or filterGroup is written as the literal "Null" here,
                        // not as the NULL constant.
                        activityMessage.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId); // filterId
                        activityMessage.append("||");
                        activityMessage.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup); // filterGroup
                        activityMessage.append("||");
                        activityMessage.append(NULL);
                        activityMessage.append('"');
                        activityMessage.append(',');
                    }
                    // The labelled break leaves both loops, so a groupId that occurs in several
                    // tabs is reported for the first tab only.
                    break tabLoop;
                }
            }
        }

        // With no match, message serializes as an empty object and activity_message becomes "{}".
        JsonUtil.put(msg, "message", chainMsg.toString());

        if (activityMessage.length() > 1) {
            activityMessage.setLength(activityMessage.length() - 1);
        }
        activityMessage.append('}');

        JsonUtil.put(msg, "activity_message", activityMessage.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a tap on pay for one package. Everything is read from PayParams: one chain entry
     * keyed by chainIndex, and an activity string that also carries trigger_bi and the chain's
     * event fields.
     */
    public void clickPay(PayParams payParams) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        // action_type is whatever actionFrom() returns.
        JsonUtil.put(msg, "action_type", payParams.actionFrom());
        JsonUtil.put(msg, "event", "click_pay");

        JSONObject chainMsg = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        // window, track key and group pass through getSelfOrNull; the package id and md5 are
        // appended as they are.
        chainSB.append(getSelfOrNull(payParams.windowId())); // window_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowKey())); // track_key
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.chainGroupId())); // group_id
        chainSB.append("||");
        // chainIsRecommend is appended with no placeholder handling.
        chainSB.append(payParams.chainIsRecommend()); // is_recommend
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().packageId); // package_id
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().md5Code); // md5_code
        chainSB.append("||");
        chainSB.append(payParams.giftPkgIndex()); // index
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().isFree() ? "1" : "0"); // is_free
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.chainAlgorithmName())); // 算法名称

        // The chain entry is keyed by chainIndex, so the event names where the chain sits in its
        // list, not the package index.
        JsonUtil.put(chainMsg, Integer.toString(payParams.chainIndex()), chainSB.toString());

        // The builder is cleared and reused for activity_message, which sits inside braces with no
        // quotes.
        chainSB.setLength(0);
        chainSB.append('{');
        chainSB.append(getSelfOrNull(payParams.windowId())); // window_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowKey())); // track_key
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.activityId())); // activity_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.activityType()));// activity_type
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowFilterId()));// filterId
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowFilterGroup()));// filterGroupId
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.triggerBI()));// trigger_bi

        chainSB.append("||");
        // Two placeholders, then chainEventId and chainEventValue joined by one underscore.
        // Example: id "e1" and value "5" give "null__null__e1_5".
        chainSB.append(NULL).append("__");// (type__id__value)
        chainSB.append(NULL).append("__");
        chainSB.append(getSelfOrNull(payParams.chainEventId()));
        chainSB.append("_");
        chainSB.append(getSelfOrNull(payParams.chainEventValue()));

        chainSB.append('}');

        // window_id_show is sent beside window_id from showWindowId(), so the shown window can
        // differ from the one the chain belongs to.
        JsonUtil.put(msg, "window_id_show", payParams.showWindowId());
        JsonUtil.put(msg, "message", chainMsg.toString());
        JsonUtil.put(msg, "activity_message", chainSB.toString());
        JsonUtil.put(msg, "special", payParams.special);
        // rid_group and rid repeat the group and package ids as top-level fields, with empty
        // values turned into the placeholder.
        JsonUtil.put(msg, "rid_group", getSelfOrNull(payParams.chainGroupId()));
        JsonUtil.put(msg, "rid",  getSelfOrNull(payParams.giftPkgInfo().packageId));

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a tap on a free "get" button. The message and activity strings are built exactly as
     * in clickPay, but there is no window_id_show, rid_group or rid.
     */
    public void clickGet(PayParams payParams) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action_type", payParams.actionFrom());
        JsonUtil.put(msg, "event", "click_get");

        JSONObject chainMsg = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        chainSB.append(getSelfOrNull(payParams.windowId())); // window_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowKey())); // track_key
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.chainGroupId())); // group_id
        chainSB.append("||");
        // chainIsRecommend is appended as it is, as in clickPay.
        chainSB.append(payParams.chainIsRecommend()); // is_recommend
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().packageId); // package_id
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().md5Code); // md5_code
        chainSB.append("||");
        chainSB.append(payParams.giftPkgIndex()); // index
        chainSB.append("||");
        chainSB.append(payParams.giftPkgInfo().isFree() ? "1" : "0"); // is_free
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.chainAlgorithmName())); // 算法名称

        // Keyed by chainIndex, like clickPay.
        JsonUtil.put(chainMsg, Integer.toString(payParams.chainIndex()), chainSB.toString());

        chainSB.setLength(0);
        chainSB.append('{');
        chainSB.append(getSelfOrNull(payParams.windowId())); // window_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowKey())); // track_key
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.activityId())); // activity_id
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.activityType()));// activity_type
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowFilterId()));// filterId
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.windowFilterGroup()));// filterGroupId
        chainSB.append("||");
        chainSB.append(getSelfOrNull(payParams.triggerBI()));// trigger_bi

        chainSB.append("||");
        chainSB.append(NULL).append("__");// (type__id__value)
        chainSB.append(NULL).append("__");
        chainSB.append(getSelfOrNull(payParams.chainEventId()));
        chainSB.append("_");
        chainSB.append(getSelfOrNull(payParams.chainEventValue()));

        chainSB.append('}');

        JsonUtil.put(msg, "message", chainMsg.toString());
        JsonUtil.put(msg, "activity_message", chainSB.toString());
        JsonUtil.put(msg, "special", payParams.special);

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a failed resource download. The reason is errorType, plus "_" and errorMsg when
     * errorMsg is non-empty. Example: "http" and "timeout" give "http_timeout", and "http" with an
     * empty message gives "http".
     */
    public void downloadResourceFailed(String errorType, String errorMsg) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "download_resource_failed");

        StringBuilder errorSB = new StringBuilder();
        // StringBuilder.append writes "null" for a null errorType.
        errorSB.append(errorType);
        if (!TextUtils.isEmpty(errorMsg)) {
            errorSB.append('_');
            errorSB.append(errorMsg);
        }

        JsonUtil.put(msg, "reason", errorSB.toString());
        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the result of initialization: the dot flags of every tab are folded into one sign
     * value and sent with the config's popup value and the request type.
     */
    public void requestInitResult(String type) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        KGConfig config = KGGiftStore.get().getConfig();

        List<TabInfo> tabInfos = config.tabInfos();
        int sign = 0;
        for (TabInfo tabInfo : tabInfos) {
            // OR over all tabs, so sign is 1 if at least one tab has its dot set. Example: flags
            // false, true, false give 1; no tabs, or all false, give 0.
            sign |= (tabInfo.dot ? 1 : 0);
        }

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "request_init_result");
        JsonUtil.put(msg, "message", initMessage(sign, config.popup, type));

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Builds a brace-wrapped string with unquoted keys and values. Example: sign 1, popup 0 and
     * type "init" give "{sign:1,popup:0,requestType:init}".
     */
    private String initMessage(int sign, int popup, String type) {
        return "{" + "sign" + ":" + sign + "," + "popup" + ":" + popup + "," + "requestType" + ":" + type + "}";
    }

    /**
     * 打开或默认打开某个tab window
     */
    public void switchTabWindow(TabInfo tabInfo, boolean isClick) {
        // Reports a tab being opened. isClick chooses "click" for a user tap and "click_default"
        // for a tab opened by default. Every chain of the chosen list is reported, and the
        // activity string has one quoted entry.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "click_tab_window");
        JsonUtil.put(msg, "action_type", isClick ? "click" : "click_default");

        StringBuilder activityMsgSB = new StringBuilder();

        activityMsgSB.append('{');

        activityMsgSB.append('"');
        activityMsgSB.append(tabInfo.windowId); // window_id
        activityMsgSB.append("||");
        activityMsgSB.append(tabInfo.windowKey); // track_key
        activityMsgSB.append("||");
        // activity_id/type 只有活动的才会有
        activityMsgSB.append(tabInfo.windowType == 2 ? ((ActivityTabInfo)tabInfo).activityId : ""); // activity_id
        activityMsgSB.append("||");
        activityMsgSB.append(tabInfo.windowType == 2 ? ((ActivityTabInfo)tabInfo).activityType : ""); // activity_type
        activityMsgSB.append("||");
        activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId); // filterId
        activityMsgSB.append("||");
        activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup); // filterGroup
        activityMsgSB.append("||");
        // Event segment of four placeholders with the pattern "null__null__null_null"; the last
        // separator is a single underscore.
        activityMsgSB.append(NULL).append("__"); // (type__id__name)
        activityMsgSB.append(NULL).append("__");
        activityMsgSB.append(NULL).append("_");
        activityMsgSB.append(NULL);

        activityMsgSB.append('"');
        activityMsgSB.append('}');

        JSONObject msgs = new JSONObject();
        StringBuilder msgContent = new StringBuilder();

        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        // growthFundPkgChainInfos is read without a null check, so every tab passed in must have a
        // non-null growth-fund list.
        List<GiftPkgChainInfo> growthFundPkgInfos = tabInfo.growthFundPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
        // For activity tabs, the fallback list is the growth-fund info when the tab has
        // growth-fund chains, and the task-chain info otherwise.
        if (tabInfo.windowType == 2) {
            if (!growthFundPkgInfos.isEmpty()) {
                taskChainInfos = ((ActivityTabInfo)tabInfo).getGrowthFundInfo();
            } else {
                taskChainInfos = ((ActivityTabInfo)tabInfo).getTaskChainInfo();
            }
        }

        // Net choice: a non-empty growth-fund list is reported as it is. Otherwise the ordinary
        // chains are used, and if those are empty the fallback from above is used.
        if (!growthFundPkgInfos.isEmpty()) {
            if (listIsEmpty(growthFundPkgInfos)) {
                growthFundPkgInfos = taskChainInfos;
            }
        } else {
            if (listIsEmpty(chainInfos)) {
                growthFundPkgInfos = taskChainInfos;
            } else {
                growthFundPkgInfos = chainInfos;
            }
        }

        for (int i = 0; i < growthFundPkgInfos.size(); i++) {
            GiftPkgChainInfo chainInfo = growthFundPkgInfos.get(i);
            // Cleared before the check below, so a chain without packages produces an empty string
            // and not the previous chain's fields.
            msgContent.setLength(0);

            // chains without packages are still reported, with an empty entry
            if (!listIsEmpty(chainInfo.giftPkgInfos)) {
                msgContent.append(tabInfo.windowId); // window_id
                msgContent.append("||");
                msgContent.append(tabInfo.windowKey); // track_key
                msgContent.append("||");
                msgContent.append(chainInfo.groupId); // group_id
                msgContent.append("||");
                msgContent.append(chainInfo.isRecommend); // is_recommend
                msgContent.append("||");
                // Uses defGiftPkgIndex, which must lie inside giftPkgInfos.
                msgContent.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
                msgContent.append("||");
                msgContent.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
                msgContent.append("||");
                msgContent.append(chainInfo.defGiftPkgIndex); // def_index
                msgContent.append("||");
                msgContent.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
                msgContent.append("||");
                msgContent.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name
            }

            // Every position gets a key, so the keys run 0 to size-1 with no gaps.
            JsonUtil.put(msgs, Integer.toString(i), msgContent.toString());
        }

        JsonUtil.put(msg, "message", msgs.toString());
        JsonUtil.put(msg, "activity_message", activityMsgSB.toString());
        // window_id_show is the tab's own windowId.
        JsonUtil.put(msg, "window_id_show", tabInfo.windowId);

        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;
            // is_read is sent only for activity tabs whose activityType is "mystery_store".
            if ("mystery_store".equals(activityTabInfo.activityType)) {
                JsonUtil.put(msg, "is_read", activityTabInfo.isRead ? 1 : 0); //1 表示已读 0 表示未读
            }
        }
        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the chains seen so far on a tab: positions 0 through currentIndex, capped at the
     * list size. Activity types "optional_package" and "accumulated_spend_n" send nothing from
     * here.
     */
    public void beforeSeenGiftPkgChainNoOptional(TabInfo tabInfo, int currentIndex, String actionFrom) {
        if (tabInfo == null) return;

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        // 可选包和累积消费N不走这个才采集
        if (tabInfo instanceof ActivityTabInfo) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;

            if ("optional_package".equals(activityTabInfo.activityType)
                    || "accumulated_spend_n".equals(activityTabInfo.activityType)) {
                return;
            }
        }

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "gift_package_chain_browse");
        JsonUtil.put(msg, "action_type", actionFrom);

        StringBuilder activityMsgSB = new StringBuilder();

        activityMsgSB.append('{');

        // Only activity tabs add label_key and an activity entry. For other tabs, activity_message
        // is "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;
            JsonUtil.put(msg, "label_key", getSelfOrNull(activityTabInfo.label_key)); // label_key

            activityMsgSB.append('"');
            activityMsgSB.append(tabInfo.windowId); // window_id
            activityMsgSB.append("||");
            activityMsgSB.append(tabInfo.windowKey); // track_key
            activityMsgSB.append("||");
            activityMsgSB.append(activityTabInfo.activityId); // activity_id
            activityMsgSB.append("||");
            activityMsgSB.append(activityTabInfo.activityType); // activity_type
            activityMsgSB.append("||");
            activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId); // filterId
            activityMsgSB.append("||");
            activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup); // filterGroup
            activityMsgSB.append("||");
            // Same four-placeholder event segment as switchTabWindow.
            activityMsgSB.append(NULL).append("__"); // (type__id__name)
            activityMsgSB.append(NULL).append("__");
            activityMsgSB.append(NULL).append("_");
            activityMsgSB.append(NULL);
            activityMsgSB.append('"');
        }
        activityMsgSB.append('}');

        JSONObject chainJson = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        // growthFundPkgChainInfos must be non-null. When it has entries it replaces the ordinary
        // chains.
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> growthFundPkgInfos = tabInfo.growthFundPkgChainInfos;
        if (!growthFundPkgInfos.isEmpty()) {
            chainInfos = growthFundPkgInfos;
        }
        // Example: five chains and currentIndex 2 give min 3, so chains 0, 1 and 2 are reported.
        // currentIndex 9 is capped at 5. A negative currentIndex gives a non-positive bound and no
        // entries.
        int min = Math.min(chainInfos.size(), currentIndex + 1);
        for (int i = 0; i < min; i++) {
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            chainSB.setLength(0);

            // Chains without packages are left out, and their keys are missing from message.
            if (listIsEmpty(chainInfo.giftPkgInfos)) {
                continue;
            }

            chainSB.append(tabInfo.windowId); // window_id
            chainSB.append("||");
            chainSB.append(tabInfo.windowKey); // track_key
            chainSB.append("||");
            chainSB.append(chainInfo.groupId); // group_id
            chainSB.append("||");
            chainSB.append(chainInfo.isRecommend); // is_recommend
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
            chainSB.append("||");
            chainSB.append(chainInfo.defGiftPkgIndex); // def_index
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
            chainSB.append("||");
            chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

            // Keys are chain positions, so the receiver can match them to on-screen order.
            JsonUtil.put(chainJson, Integer.toString(i), chainSB.toString());
        }

        JsonUtil.put(msg, "message", chainJson.toString());
        JsonUtil.put(msg, "activity_message", activityMsgSB.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the chains seen on a tab as an arbitrary set of positions. Each position inside the
     * ordinary chain list that has packages adds one entry under its own index.
     */
    public void beforeSeenGiftPkgChainOptianl(TabInfo tabInfo, Set<Integer> currentIndexs, String actionFrom) {
        if (tabInfo == null) return;

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        // A null set sends nothing. An empty set still sends an event, with message "{}".
        if (currentIndexs == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "gift_package_chain_browse");
        JsonUtil.put(msg, "action_type", actionFrom);

        StringBuilder activityMsgSB = new StringBuilder();

        activityMsgSB.append('{');

        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;
            JsonUtil.put(msg, "label_key", getSelfOrNull(activityTabInfo.label_key)); // label_key

            activityMsgSB.append('"');
            activityMsgSB.append(tabInfo.windowId); // window_id
            activityMsgSB.append("||");
            activityMsgSB.append(tabInfo.windowKey); // track_key
            activityMsgSB.append("||");
            activityMsgSB.append(activityTabInfo.activityId); // activity_id
            activityMsgSB.append("||");
            activityMsgSB.append(activityTabInfo.activityType); // activity_type
            activityMsgSB.append("||");
            activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId); // filterId
            activityMsgSB.append("||");
            activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup); // filterGroup
            // This activity string stops after filterGroup and has no event segment, unlike the
            // other browse methods.
            activityMsgSB.append('"');
        }

        activityMsgSB.append('}');

        JSONObject chainJson = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        // Only the ordinary chain list is used here; growth-fund and task chains are not
        // considered.
        int max = chainInfos.size();
        // The set is copied into a list so it can be read by position. Entries come out in the
        // set's iteration order.
        List<Integer> nums = new ArrayList<>(currentIndexs);
        for (int i = 0; i < currentIndexs.size(); i++) {
            Integer currentIndex = nums.get(i);

            // Only the upper bound is checked, so indices in the set must not be negative.
            // Example: size 3 and the set {1, 4} report only chain 1.
            if (currentIndex < max) {
                GiftPkgChainInfo chainInfo = chainInfos.get(currentIndex);
                chainSB.setLength(0);

                if (listIsEmpty(chainInfo.giftPkgInfos)) {
                    continue;
                }

                chainSB.append(tabInfo.windowId); // window_id
                chainSB.append("||");
                chainSB.append(tabInfo.windowKey); // track_key
                chainSB.append("||");
                chainSB.append(chainInfo.groupId); // group_id
                chainSB.append("||");
                chainSB.append(chainInfo.isRecommend); // is_recommend
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
                chainSB.append("||");
                chainSB.append(chainInfo.defGiftPkgIndex); // def_index
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
                chainSB.append("||");
                chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

                // The key is the chain index itself, not the loop counter.
                JsonUtil.put(chainJson, Integer.toString(currentIndex), chainSB.toString());
            }
        }

        JsonUtil.put(msg, "message", chainJson.toString());
        JsonUtil.put(msg, "activity_message", activityMsgSB.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the task or growth-fund chains seen on an activity tab for a set of positions.
     * Non-activity tabs (windowType other than 2) send nothing.
     */
    public void beforeSeenActivityTasks(TabInfo tabInfo, Set<Integer> currentIndexs, String actionFrom) {
        if (tabInfo == null || tabInfo.windowType != 2) return;

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        // A null set sends nothing, as in beforeSeenGiftPkgChainOptianl.
        if (currentIndexs == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "gift_package_chain_browse");
        JsonUtil.put(msg, "action_type", actionFrom);

        StringBuilder activityMsgSB = new StringBuilder();

        activityMsgSB.append('{');


        activityMsgSB.append('"');
        activityMsgSB.append(tabInfo.windowId); // window_id
        activityMsgSB.append("||");
        activityMsgSB.append(tabInfo.windowKey); // track_key
        activityMsgSB.append("||");
        // Safe to cast only because windowType 2 was required at the top.
        ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
        activityMsgSB.append(activityTabInfo.activityId); // activity_id
        activityMsgSB.append("||");
        activityMsgSB.append(activityTabInfo.activityType); // activity_type
        activityMsgSB.append("||");
        activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId); // filterId
        activityMsgSB.append("||");
        activityMsgSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup); // filterGroup
        activityMsgSB.append("||");
        activityMsgSB.append(NULL).append("__"); // (type__id__name)
        activityMsgSB.append(NULL).append("__");
        activityMsgSB.append(NULL).append("_");
        activityMsgSB.append(NULL);
        activityMsgSB.append('"');

        activityMsgSB.append('}');

        JsonUtil.put(msg, "label_key", getSelfOrNull(activityTabInfo.label_key)); // label_key

        JSONObject chainJson = new JSONObject();
        StringBuilder chainSB = new StringBuilder();
        List<GiftPkgChainInfo> chianInfos;
        // growthFundPkgChainInfos must be non-null. Growth-fund info is used when that list has
        // entries, task-chain info otherwise.
        if (!tabInfo.growthFundPkgChainInfos.isEmpty()) {
            chianInfos = activityTabInfo.getGrowthFundInfo();
        } else {
            chianInfos = activityTabInfo.getTaskChainInfo();
        }
        int max = chianInfos.size();
        List<Integer> nums = new ArrayList<>(currentIndexs);
        for (int i = 0; i < currentIndexs.size(); i++) {
            Integer currentIndex = nums.get(i);

            // Indices at or beyond the chosen list's size are skipped, and negative ones are not
            // allowed.
            if (currentIndex < max) {
                GiftPkgChainInfo chainInfo = chianInfos.get(currentIndex);
                chainSB.setLength(0);

                if (listIsEmpty(chainInfo.giftPkgInfos)) {
                    continue;
                }

                chainSB.append(tabInfo.windowId); // window_id
                chainSB.append("||");
                chainSB.append(tabInfo.windowKey); // track_key
                chainSB.append("||");
                chainSB.append(chainInfo.groupId); // group_id
                chainSB.append("||");
                chainSB.append(chainInfo.isRecommend); // is_recommend
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
                chainSB.append("||");
                chainSB.append(chainInfo.defGiftPkgIndex); // def_index
                chainSB.append("||");
                chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
                chainSB.append("||");
                chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

                // Keyed by the index from the set.
                JsonUtil.put(chainJson, Integer.toString(currentIndex), chainSB.toString());
            }
        }

        JsonUtil.put(msg, "message", chainJson.toString());
        JsonUtil.put(msg, "activity_message", activityMsgSB.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a tap to view the items of one chain on an activity tab.
     */
    public void clickLookProps(ActivityTabInfo tabInfo, int currentIndex, String actionFrom) {
        if (tabInfo == null) return;
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "look_props");
        JsonUtil.put(msg, "action_type", actionFrom);

        JSONObject chainJson = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        // currentIndex must be valid in giftPkgChainInfos, and that chain must have packages with
        // an in-range defGiftPkgIndex, or an exception ends the call before anything is sent.
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(currentIndex);

        chainSB.append(tabInfo.windowId); // window_id
        chainSB.append("||");
        chainSB.append(tabInfo.windowKey); // track_key
        chainSB.append("||");
        chainSB.append(chainInfo.groupId); // group_id
        chainSB.append("||");
        chainSB.append(chainInfo.isRecommend); // is_recommend
        chainSB.append("||");
        chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).packageId); // package_id
        chainSB.append("||");
        chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).md5Code); // md5code
        chainSB.append("||");
        chainSB.append(chainInfo.defGiftPkgIndex); // def_index
        chainSB.append("||");
        chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.defGiftPkgIndex).isFree() ? "1" : "0"); // is_free
        chainSB.append("||");
        chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

        JsonUtil.put(chainJson, Integer.toString(currentIndex), chainSB.toString());

        chainSB.setLength(0);
        // activity_message is written as braces around unquoted fields, with no trailing event
        // segment.
        chainSB.append('{');
        chainSB.append(tabInfo.windowId); // window_id
        chainSB.append("||");
        chainSB.append(tabInfo.windowKey); // track_key
        chainSB.append("||");
        chainSB.append(tabInfo.activityId); // activity_id
        chainSB.append("||");
        chainSB.append(tabInfo.activityType); // activity_type
        chainSB.append("||");
        chainSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId);// filterId
        chainSB.append("||");
        chainSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup);// filterGroupId
        chainSB.append('}');

        JsonUtil.put(msg, "activity_message", chainSB.toString());
        JsonUtil.put(msg, "message", chainJson.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the chains on screen when the store closes, as the inclusive range left..right.
     * Example: with four chains, left 1 and right 3 pass the check. right 4, a negative bound, or
     * left greater than right send nothing.
     */
    public void currentShowGiftPkgChain(TabInfo tabInfo, int left, int right, String actionFrom) {
        if (tabInfo == null || left < 0 || right < 0 || left > right || tabInfo.giftPkgChainInfos.size() <= right) return;

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "show_on_close");
        JsonUtil.put(msg, "action_type", actionFrom);

        JSONObject chainJson = new JSONObject();
        StringBuilder chainSB = new StringBuilder();

        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        List<GiftPkgChainInfo> taskChainInfos = new ArrayList<>();
        // Task chains are looked up for any ActivityTabInfo instance, not by windowType.
        if (tabInfo instanceof ActivityTabInfo) {
            taskChainInfos = ((ActivityTabInfo)tabInfo).getTaskChainInfo();
        }

        if (listIsEmpty(chainInfos)) {
            chainInfos = taskChainInfos;
        }

        for (int i = left; i <= right; i++) {
            // right was checked only against giftPkgChainInfos, so any list used in its place must
            // be at least as long.
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            chainSB.setLength(0);

            if (listIsEmpty(chainInfo.giftPkgInfos)) {
                continue;
            }

            chainSB.append(tabInfo.windowId); // window_id
            chainSB.append("||");
            chainSB.append(tabInfo.windowKey); // track_key
            chainSB.append("||");
            chainSB.append(chainInfo.groupId); // group_id
            chainSB.append("||");
            chainSB.append(chainInfo.isRecommend); // is_recommend
            chainSB.append("||");

            // Uses curGiftPkgIndex, the package currently shown, and not the default one, so the
            // event shows progress along the chain.
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).packageId); // package_id
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).md5Code); // md5code
            chainSB.append("||");
            chainSB.append(chainInfo.curGiftPkgIndex); // cur_index
            chainSB.append("||");
            chainSB.append(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex).isFree() ? "1" : "0"); // is_free
            chainSB.append("||");
            chainSB.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

            JsonUtil.put(chainJson, Integer.toString(i), chainSB.toString());
        }

        chainSB.setLength(0);
        chainSB.append('{');
        // Only activity tabs fill activity_message and label_key; other tabs send "{}".
        if (tabInfo.windowType == 2) {
            ActivityTabInfo activityTabInfo = (ActivityTabInfo)tabInfo;
            JsonUtil.put(msg, "label_key", getSelfOrNull(activityTabInfo.label_key)); // label_key
            chainSB.append(tabInfo.windowId); // window_id
            chainSB.append("||");
            chainSB.append(tabInfo.windowKey); // track_key
            chainSB.append("||");
            chainSB.append(activityTabInfo.activityId); // activity_id
            chainSB.append("||");
            chainSB.append(activityTabInfo.activityType); // activity_type
            chainSB.append("||");
            chainSB.append(TextUtils.isEmpty(tabInfo.filterId) ? "Null" : tabInfo.filterId);// filterId
            chainSB.append("||");
            chainSB.append(TextUtils.isEmpty(tabInfo.filterGroup) ? "Null" : tabInfo.filterGroup);// filterGroupId
        }

        chainSB.append('}');

        JsonUtil.put(msg, "message", chainJson.toString());
        JsonUtil.put(msg, "activity_message", chainSB.toString());

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports the closing of a trigger popup. The trigger's index is looked up, and the activity
     * and message strings are built, as in openTriggerWindow; only the event name differs.
     */
    public void closeTriggerWindow(TriggerInfo triggerInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        List<TriggerInfo> triggerInfos = KGGiftStore.get().getConfig().triggerInfos;
        int index = 0;
        if (triggerInfos != null && !triggerInfos.isEmpty()) {
            for (int i = 0; i < triggerInfos.size(); i++) {
                if (triggerInfos.get(i).trigger_id.equals(String.valueOf(triggerInfo.trigger_id))) {
                    index = i;
                    break;
                }
            }
        }

        GiftPkgChainInfo chainInfo = triggerInfo.chainInfo;
        // The chain must have at least one package, since the first one is always reported.
        GiftPkgInfo pkgInfo = chainInfo.giftPkgInfos.get(0);

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action_type", "popup");
        JsonUtil.put(msg, "event", "show_on_close");

        String activity_message = NULL
                + "||" + NULL
                + "||" + NULL
                + "||" + NULL
                + "||" + NULL
                + "||"
                + triggerInfo.event_type
                + "__"
                + triggerInfo.event_id
                + "__"
                + triggerInfo.event_value;

        // Hand-built message keyed by the trigger's index: a placeholder window field, group,
        // recommend flag, first package id and md5, a placeholder index, the free flag ("0" when
        // free) and a final placeholder.
        String tempMsg = "{"
                + "\"" + index + "\""
                + ":"
                + NULL
                + "||" + chainInfo.groupId
                + "||" + chainInfo.isRecommend
                + "||"+ pkgInfo.packageId
                + "||" + pkgInfo.md5Code
                + "||" + NULL
                + "||" + (pkgInfo.isFree() ? "0" : "1")
                + "||" + NULL;


        JsonUtil.put(msg, "message", tempMsg);
        JsonUtil.put(msg, "activity_message", activity_message);

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a tap on the pay-result screen. The chain entry and activity string are the same as
     * in clickPay, plus label_key and special.
     */
    public void payResultClick(PayParams payParams, String actionFrom) {
        if (payParams == null) return;
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "pay_result_click");
        JsonUtil.put(msg, "action_type", actionFrom);

        JSONObject chainMessage = new JSONObject();
        StringBuilder msgContent = new StringBuilder();
        msgContent.append(getSelfOrNull(payParams.windowId())); // window_id
        msgContent.append("||");
        msgContent.append(getSelfOrNull(payParams.windowKey())); // track_key
        msgContent.append("||");
        msgContent.append(getSelfOrNull(payParams.chainGroupId())); // group_id
        msgContent.append("||");
        // Converting to a string first means the value goes through getSelfOrNull like the fields
        // around it.
        msgContent.append(getSelfOrNull(payParams.chainIsRecommend() + "")); // is_recommend
        msgContent.append("||");
        msgContent.append(getSelfOrNull(payParams.giftPkgInfo().packageId)); // package_id
        msgContent.append("||");
        msgContent.append(payParams.giftPkgInfo().md5Code); // md5code
        msgContent.append("||");
        msgContent.append(payParams.giftPkgIndex()); // def_index
        msgContent.append("||");
        msgContent.append(payParams.giftPkgInfo().isFree() ? "1" : "0"); // is_free
        msgContent.append("||");
        msgContent.append(getSelfOrNull(payParams.chainAlgorithmName())); // algorithm_name

        // Keyed by chainIndex, like the other PayParams events.
        JsonUtil.put(chainMessage, Integer.toString(payParams.chainIndex()), msgContent.toString());

        msgContent.setLength(0);

        msgContent.append("{")
                .append(getSelfOrNull(payParams.windowId())) // window_id
                .append("||")
                .append(getSelfOrNull(payParams.windowKey())) // track_key
                .append("||")
                .append(getSelfOrNull(payParams.activityId())) // activity_id
                .append("||")
                .append(getSelfOrNull(payParams.activityType())) // activity_type
                .append("||")
                .append(getSelfOrNull(payParams.windowFilterId())) // filterId
                .append("||")
                .append(getSelfOrNull(payParams.windowFilterGroup())) // filterGroupId
                .append("||")
                .append(getSelfOrNull(payParams.triggerBI())) // trigger_bi

                .append("||")
                .append(NULL) // (type__id__value)
                .append("__")
                .append(NULL)
                .append("__")
                .append(getSelfOrNull(payParams.chainEventId()))
                .append("_")
                .append(getSelfOrNull(payParams.chainEventValue()))

                .append('}');

        // label_key is NULL when PayParams has none.
        JsonUtil.put(msg, "label_key", getSelfOrNull(payParams.labelKey()));
        JsonUtil.put(msg, "activity_message", msgContent.toString());
        JsonUtil.put(msg, "message", chainMessage.toString());
        JsonUtil.put(msg, "special", payParams.special);
        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a purchase check with the given status. payParams is not null-checked, so it must be
     * non-null. The first three chain fields are appended raw, so a null becomes "null" through
     * StringBuilder, not through the placeholder.
     */
    public void checkGiftPkgStatus(PayParams payParams, String status) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "pay_check");
        JsonUtil.put(msg, "status", status);

        JSONObject chainMessage = new JSONObject();
        StringBuilder msgContent = new StringBuilder();
        msgContent.append(payParams.windowId()); // window_id
        msgContent.append("||");
        msgContent.append(payParams.windowKey()); // track_key
        msgContent.append("||");
        msgContent.append(payParams.chainGroupId()); // group_id
        msgContent.append("||");
        msgContent.append(payParams.chainIsRecommend()); // is_recommend
        msgContent.append("||");
        msgContent.append(payParams.giftPkgInfo().packageId); // package_id
        msgContent.append("||");
        msgContent.append(payParams.giftPkgInfo().md5Code); // md5code
        msgContent.append("||");
        msgContent.append(payParams.giftPkgIndex()); // def_index
        msgContent.append("||");
        msgContent.append(payParams.giftPkgInfo().isFree() ? "1" : "0"); // is_free
        msgContent.append("||");
        msgContent.append(getSelfOrNull(payParams.chainAlgorithmName())); // algorithm_name
        JsonUtil.put(chainMessage, Integer.toString(payParams.chainIndex()), msgContent.toString());

        msgContent.setLength(0);
        // This activity string ends at trigger_bi and carries no event segment.
        msgContent.append("{")
                .append(getSelfOrNull(payParams.windowId())) // window_id
                .append("||")
                .append(getSelfOrNull(payParams.windowKey())) // track_key
                .append("||")
                .append(getSelfOrNull(payParams.activityId())) // activity_id
                .append("||")
                .append(getSelfOrNull(payParams.activityType())) // activity_type
                .append("||")
                .append(getSelfOrNull(payParams.windowFilterId())) // filterId
                .append("||")
                .append(getSelfOrNull(payParams.windowFilterGroup())) // filterGroupId
                .append("||")
                .append(getSelfOrNull(payParams.triggerBI())) // trigger_bi
                .append('}');
        JsonUtil.put(msg, "label_key", getSelfOrNull(payParams.labelKey()));
        JsonUtil.put(msg, "message", chainMessage.toString());
        JsonUtil.put(msg, "activity_message", msgContent.toString());
        // actionFrom() is sent under "showtype" here, not under action_type.
        JsonUtil.put(msg, "showtype", payParams.actionFrom());
        JsonUtil.put(msg, "special", payParams.special);
        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * 任务tab点击跳转支付时的所有数据
     */
    public void gotoToPay(ActivityTabInfo activityTabInfo, String actionFrom) {
        // Reports the jump to payment from a task tab, with one entry for every task chain.
        // activityTabInfo must be non-null.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback == null) return;

        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "go_to_pay");

        JSONObject chainMessage = new JSONObject();
        StringBuilder chainApp = new StringBuilder();
        StringBuilder msgSB = new StringBuilder();

        List<GiftPkgChainInfo> chainInfos = activityTabInfo.getTaskChainInfo();

        for (int i = 0; i < chainInfos.size(); i++) {
            GiftPkgChainInfo chainInfo = chainInfos.get(i);
            chainApp.setLength(0);

            // Unlike the other chain entries, no chain is skipped here.
            chainApp.append(activityTabInfo.windowId); // window_id
            chainApp.append("||");
            chainApp.append(activityTabInfo.windowKey); // track_key
            chainApp.append("||");
            chainApp.append(chainInfo.groupId); // group_id
            chainApp.append("||");
            chainApp.append(chainInfo.isRecommend); // is_recommend
            chainApp.append("||");
            // Always the first package, with def_index fixed at 0, so every task chain must hold
            // at least one package.
            chainApp.append(chainInfo.giftPkgInfos.get(0).packageId); // package_id
            chainApp.append("||");
            chainApp.append(chainInfo.giftPkgInfos.get(0).md5Code); // md5code
            chainApp.append("||");
            chainApp.append(0); // def_index
            chainApp.append("||");
            chainApp.append(chainInfo.giftPkgInfos.get(0).isFree() ? "1" : "0"); // is_free
            chainApp.append("||");
            chainApp.append(getSelfOrNull(chainInfo.algorithmName)); // algorithm_name

            JsonUtil.put(chainMessage, Integer.toString(i), chainApp.toString());
        }

        msgSB.append("{")
                .append(activityTabInfo.windowId) // window_id
                .append("||")
                .append(activityTabInfo.windowKey) // track_key
                .append("||")
                .append(activityTabInfo.activityId) // activity_id
                .append("||")
                .append(activityTabInfo.activityType) // activity_type
                .append("||")
                .append(getSelfOrNull(activityTabInfo.filterId)) // filterId
                .append("||")
                .append(getSelfOrNull(activityTabInfo.filterGroup)) // filterGroup
                .append('}');

        JsonUtil.put(msg, "message", chainMessage.toString());
        JsonUtil.put(msg, "activity_message", msgSB.toString());
        JsonUtil.put(msg, "label_key", getSelfOrNull(activityTabInfo.label_key)); // label_key
        JsonUtil.put(msg, "action_type", actionFrom);

        callback.onGiftStoreCallback(buildBaseJson(msg));
    }

    /**
     * Reports a failed initialization. The reply wrapper is built here, with type
     * "giftstoreInitFail" and no track_key, not through buildBaseJson. The payload is built even
     * with no callback, which only decides whether it is delivered.
     */
    public void giftStoreInitFail(int errorCode, String errorMsg) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "type", "giftstoreInitFail");
        JsonUtil.put(msg, "error_code", errorCode);
        JsonUtil.put(msg, "error_message", errorMsg);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "data", msg);

        if (callback != null) {
            callback.onGiftStoreCallback(json);
        }
    }

    /**
     * Reports a treasure-box reward tap. The reward is an object from each item's itemId to its
     * count, serialized into a string.
     */
    public void getTreasureBox(String windowId, String step, String packageId, String trackKey, GiftPkgInfo giftPkgInfo) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "cumulative_get_treasure_box");
        JsonUtil.put(msg, "action", "reward_click");
        JsonUtil.put(msg, "window_id", windowId);
        JsonUtil.put(msg, "step", step);
        JsonUtil.put(msg, "package_id", packageId);
        JsonUtil.put(msg, "track_key", trackKey);

        JSONObject reward = new JSONObject();

        // A null package or item list gives an empty reward "{}".
        if (giftPkgInfo != null && giftPkgInfo.giftPkgItemInfos != null) {
            List<GiftPkgItemInfo> infos = giftPkgInfo.giftPkgItemInfos;

            for (int i = 0; i < infos.size(); i++) {
                JsonUtil.put(reward, infos.get(i).itemId, infos.get(i).nums);
            }
        }

        JsonUtil.put(msg, "reward", reward.toString());

        if (callback != null) {
            callback.onGiftStoreCallback(buildBaseJson(msg));
        }
    }

    /**
     * Reports a page switch in the cumulative view, with the chosen group and track key.
     */
    public void cumulativePageChange(String groupId, String trackKey) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "cumulative_page_change");
        JsonUtil.put(msg, "action", "choose");
        JsonUtil.put(msg, "group_id", groupId);
        JsonUtil.put(msg, "track_key", trackKey);

        if (callback != null) {
            callback.onGiftStoreCallback(buildBaseJson(msg));
        }
    }

    /**
     * Reports a crit on a task card. The multiplier is 1 plus the probability_val of every task
     * whose status is 2, and reward amounts are scaled by it.
     */
    public void taskCardCrit(ActivityTabInfo activityTabInfo, TaskInfo clickTaskInfo, List<TaskInfo> taskInfos) {
        // Any exception, such as a missing probability value, a null argument or an empty chain
        // list, is caught, and no event is sent.
        try{
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();

            BigDecimal taskCrit = new BigDecimal(0);
            // allCrit starts at 1, so it is the full multiplier and not just the sum of the
            // bonuses.
            BigDecimal allCrit = new BigDecimal(1);

            // Example: two tasks with status 2 and probabilities 0.5 and 0.2 give allCrit 1.7. If
            // the tapped task is one of them, its own value goes to taskCrit; otherwise taskCrit
            // stays 0.
            for (TaskInfo taskInfo : taskInfos) {
                if (taskInfo.status == 2) {
                    allCrit = allCrit.add(taskInfo.probability_val);
                    if (clickTaskInfo.activity_task_id.equals(taskInfo.activity_task_id)) {
                        taskCrit = taskInfo.probability_val;
                    }
                }
            }

            JSONObject msg = new JSONObject();

            JsonUtil.put(msg, "dataform", "SDK");
            JsonUtil.put(msg, "action", "golden_crit");
            JsonUtil.put(msg, "position", "click_crit");
            JsonUtil.put(msg, "task_group", clickTaskInfo.activity_id);
            JsonUtil.put(msg, "task_id", clickTaskInfo.activity_task_id);
            JsonUtil.put(msg, "activity_type", activityTabInfo.rewardType);
            JsonUtil.put(msg, "task_crit", taskCrit.doubleValue());
            JsonUtil.put(msg, "all_crit", allCrit.doubleValue());
            
            // The base reward is the first package of the first chain, so both lists must be
            // non-empty.
            GiftPkgInfo pkg = activityTabInfo.giftPkgChainInfos.get(0).giftPkgInfos.get(0);
            List<GiftPkgItemInfo> params = pkg.giftPkgItemInfos;
            
            if ("gold".equals(activityTabInfo.rewardType)) {
                // Example: gold 100 and allCrit 1.7 give 170 before BigDecimalUtil.toUpLongString
                // turns it into a string.
                String goldNum = BigDecimalUtil.toUpLongString(allCrit.multiply(new BigDecimal(pkg.gold)));

                JSONObject temp = new JSONObject();
                JsonUtil.put(temp, "goldNum", goldNum);
                
                JsonUtil.put(msg, "package_crit", temp);
            } else {
                // For other reward types, each item with a non-empty itemId is scaled by allCrit
                // and stored under its itemId.
                JSONObject params2 = new JSONObject();

                if (params != null) {
                    for (GiftPkgItemInfo itemInfo : params) {
                        if (!TextUtils.isEmpty(itemInfo.itemId)) {
                            String goldNum = BigDecimalUtil.toUpLongString(allCrit.multiply(new BigDecimal(itemInfo.nums)));
                            JsonUtil.put(params2, itemInfo.itemId, goldNum);
                        }
                    }
                }

                JsonUtil.put(msg, "package_crit", params2);
            }

            if (callback != null) {
                callback.onGiftStoreCallback(buildBI2BaseJson(msg));
            }
        }catch (Exception e){

        }
    }

    /**
     * Reports a card flip in the mystery shop. A discount of 0 is sent as an empty string, not as
     * 0.
     */
    public void openMysteryDiscount(int cardLoc, int discount, String windowId, boolean isSucc) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "event", "magic_shop");
        JsonUtil.put(msg, "action", "card_open");
        JsonUtil.put(msg, "card_loc", cardLoc);
        JsonUtil.put(msg, "discount", discount == 0 ? "" : discount);
        JsonUtil.put(msg, "window_id", windowId);
        JsonUtil.put(msg, "is_succ", isSucc);

        if (callback != null) {
            callback.onGiftStoreCallback(buildBI2BaseJson(msg));
        }
    }

    /**
     * Reports a tap on a chain on the home page, with the shown window, the current package id and
     * the group. tabInfo must be non-null, and currentIndex and curGiftPkgIndex must be valid,
     * since nothing is checked.
     */
    public void homePageClickChain(TabInfo tabInfo, int currentIndex) {
        GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(currentIndex);
        GiftPkgInfo pkg = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        JSONObject msg = new JSONObject();

        JsonUtil.put(msg, "action", "iap_list_click");
        JsonUtil.put(msg, "window_id_show", tabInfo.windowId);
        JsonUtil.put(msg, "rid", pkg.packageId);
        JsonUtil.put(msg, "rid_group", chainInfo.groupId);

        if (callback != null) {
            callback.onGiftStoreCallback(buildBI2BaseJson(msg));
        }
    }

    /**
     * Wraps an event as code 0, "ok" and data, then tags the event with type "bi" and the
     * configured track key. These two keys overwrite any values of the same name the caller set.
     */
    private JSONObject buildBaseJson(JSONObject msg) {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "data", msg);

        JsonUtil.put(msg, "type", "bi");
        JsonUtil.put(msg, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());

        return json;
    }

    /**
     * Same envelope as buildBaseJson but with type "bi_2". It is used by the crit,
     * mystery-discount and home-page events.
     */
    private JSONObject buildBI2BaseJson(JSONObject msg) {
        JSONObject json = new JSONObject();

        JsonUtil.put(json, "code", 0);
        JsonUtil.put(json, "message", "ok");
        JsonUtil.put(json, "data", msg);

        JsonUtil.put(msg, "type", "bi_2");
        JsonUtil.put(msg, "track_key", KGGiftStore.get().getConfig().getBiTrackKey());

        return json;
    }

    /**
     * Returns the NULL placeholder for null or empty text, and the text itself otherwise.
     */
    private String getSelfOrNull(String param) {
        return TextUtils.isEmpty(param) ? NULL : param;
    }

    /**
     * Treats null and size 0 the same, so callers can test lists without their own null check.
     */
    private boolean listIsEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Marker annotation with no members. SOURCE retention means it is not kept in compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionFrom {
    }

    /**
     * Mall events go straight to BiHelper.sendBi and not to the gift-store callback, so they are
     * sent whether or not a callback is set and without the track key from config.
     */
    public void requestInit(String missionName, String trackKey, boolean success, String reason) {
        JSONObject msg = new JSONObject();
        JsonUtil.put(msg,"event","cms_mall");
        JsonUtil.put(msg,"mall_event","request_data");
        JsonUtil.put(msg,"action_type",missionName);
        JsonUtil.put(msg,"track_key",trackKey);
        JsonUtil.put(msg,"status",(success ? "success" : "failed"));
        JsonUtil.put(msg,"reason",reason);

        BiHelper.sendBi(msg);
    }

    /**
     * Booleans become "on"/"off" for data and "1"/"0" for the dot and the popup.
     */
    public void entry(String trackKey, boolean hasData, boolean hasDot, boolean hasHot) {
        JSONObject msg = new JSONObject();
        JsonUtil.put(msg,"event","cms_mall");
        JsonUtil.put(msg,"mall_event","entry");
        JsonUtil.put(msg,"track_key",trackKey);
        JsonUtil.put(msg,"status",(hasData ? "on" : "off"));
        JsonUtil.put(msg,"dot",(hasDot ? "1" : "0"));
        JsonUtil.put(msg,"popup",(hasHot ? "1" : "0"));
        BiHelper.sendBi(msg);
    }

    /**
     * Reports a product check. pid is sent as "reason" and pays as "response", beside the ids and
     * status.
     */
    public void productCheck(String windowId, String activityId, String activityGroup, String packageId, String pid, String pays, String trackKey, boolean isSuccess) {

        JSONObject msg = new JSONObject();
        JsonUtil.put(msg,"event","cms_mall");
        JsonUtil.put(msg,"mall_event","request_data");
        JsonUtil.put(msg,"action_type","product_check");
        JsonUtil.put(msg,"track_key",trackKey);
        JsonUtil.put(msg,"window_id",windowId);
        JsonUtil.put(msg,"activity_id",activityId);
        JsonUtil.put(msg,"group_id",activityGroup);
        JsonUtil.put(msg,"package_id",packageId);
        JsonUtil.put(msg,"status",(isSuccess ? "success" : "failed"));
        JsonUtil.put(msg,"reason",pid);
        JsonUtil.put(msg,"response",pays);
        BiHelper.sendBi(msg);
    }

}
