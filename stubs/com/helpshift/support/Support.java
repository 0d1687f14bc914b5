/* Stand-in for Helpshift's Support API (see com.helpshift.Core): records the screens it is asked to show. */
package com.helpshift.support;

import android.app.Activity;

import com.helpshift.Core;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.Flow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Support implements Core.ApiProvider {
    public enum EnableContactUs { ALWAYS, NEVER, AFTER_VIEWING_FAQS }

    private static final Support instance = new Support();
    public static String language;
    public static String userIdentifier;
    /** Each screen shown: "conversation" or "faqs" with its config as JSON. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    public static Support getInstance() {
        return instance;
    }

    public static void setSDKLanguage(String languageCode) {
        language = languageCode;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /**
     * Nothing is opened and the activity argument is ignored: unlike Helpshift's SDK, which shows
     * its conversation and FAQ screens, this stub only records and prints a line, and only once
     * Core is installed.
     */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("conversation", json(config));
    }

    public static void showFAQs(Activity activity, ApiConfig apiConfig) {
        JSONObject json = json(apiConfig.extras);
        JSONArray flows = new JSONArray();
        for (Flow flow : apiConfig.customContactUsFlows) {
            ConversationFlow conversation = (ConversationFlow) flow;
            try {
                flows.put(new JSONObject().put("text", conversation.getText())
                        .put("hs-custom-metadata", json(conversation.config).opt("hs-custom-metadata")));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        try {
            json.put("flows", flows);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        show("faqs", json);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject json(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            try {
                json.put(entry.getKey(), value instanceof Map ? json((Map<String, ?>) value)
                        : value instanceof Enum ? value.toString() : JSONObject.wrap(value));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }

    private static void show(String screen, JSONObject config) {
        if (!Core.isInstalled()) {
            System.out.println("helpshift " + screen + ": not installed");
            return;
        }
        String line = screen + " " + language + " " + config;
        shown.add(line);
        System.out.println("helpshift " + line);
    }
}
