package com.lorlabex.giftstore.data;

import org.json.JSONObject;

/**
 * A text of extra_lang_source (an activity's name or one of its attributes) as the server sends it.
 */
public class FormatText {
    public JSONObject source;

    /** Null for a missing object. */
    public static FormatText parseObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        FormatText text = new FormatText();
        text.source = jsonObject;
        return text;
    }
}
