/*
 * A Gson deserializer for TypeInterface. It checks the element's shape first, then lets Gson fill
 * the concrete StickerGroup. That group's localised name picks its text by the language type
 * LanguageUtils reports.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads a sticker group as a TypeInterface; an entry that is no object, or has no stickers, is
 * malformed.
 */
public class CheckTypeDeserializer implements JsonDeserializer<TypeInterface> {
    @Override
    public TypeInterface deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // has only checks that the key exists, so "stickers": null passes, and getStickers then
        // returns null.
        if (!json.isJsonObject() || !json.getAsJsonObject().has("stickers")) {
            throw new JsonParseException("not a sticker group: " + json);
        }
        // Deserializing as the concrete class rather than the interface keeps Gson from calling
        // this deserializer again on the same element.
        return context.deserialize(json, StickerGroup.class);
    }

    static class StickerGroup implements TypeInterface {
        private String creator_name;
        private LocalName sticker_name;
        private String cover;
        private List<StickerListAdapter.ResourceUrl> stickers;

        @Override
        public String getCreator_name() {
            return creator_name;
        }

        @Override
        public Name getSticker_name() {
            // A missing name gives an empty LocalName, whose text is "", so callers need no null
            // check.
            return sticker_name != null ? sticker_name : new LocalName();
        }

        @Override
        public String getCover() {
            return cover;
        }

        @Override
        public List<StickerListAdapter.ResourceUrl> getStickers() {
            return stickers;
        }
    }

    static class LocalName implements TypeInterface.Name {
        private String en;
        private String zh_CN;
        private String zh_TW;

        @Override
        public String getString() {
            int type = LanguageUtils.getInstance().getType();
            // Type 1 picks zh_CN and type 2 picks zh_TW. Any other type goes to English, a missing
            // translation falls back to en, and a missing en gives "". For example, type 2 with
            // zh_TW null and en "Cats" gives "Cats".
            String text = type == 1 ? zh_CN : type == 2 ? zh_TW : null;
            return text != null ? text : en != null ? en : "";
        }
    }
}
