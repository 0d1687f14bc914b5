/* Stand-in for the TikTok Business SDK's content event, such as a purchase (see com.tiktok.TikTokBusinessSdk). */
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTContentsEvent extends TTBaseEvent {

    TTContentsEvent(String eventName, JSONObject properties) {
        super(eventName, properties);
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static class Builder {
        private final String eventName;
        private final JSONObject properties = new JSONObject();

        Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder setValue(double value) {
            put(properties, "value", value);
            return this;
        }

        public Builder setContentId(String contentId) {
            put(properties, "content_id", contentId);
            return this;
        }

        public Builder setDescription(String description) {
            put(properties, "description", description);
            return this;
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) {
            put(properties, "currency", currency.name());
            return this;
        }

        public Builder setContents(TTContentParams... contents) {
            JSONArray array = new JSONArray();
            for (TTContentParams content : contents) {
                array.put(content.json);
            }
            put(properties, "contents", array);
            return this;
        }

        public Builder addProperty(String key, Object value) {
            put(properties, key, value);
            return this;
        }

        public TTContentsEvent build() {
            return new TTContentsEvent(eventName, properties);
        }
    }
}
