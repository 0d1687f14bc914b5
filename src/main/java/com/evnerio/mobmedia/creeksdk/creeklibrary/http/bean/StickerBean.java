package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The stickers the chat offers, in groups (read as TypeInterface through CheckTypeDeserializer).
 */
public class StickerBean {
    private List<JsonObject> stickers;

    public List<JsonObject> getStickers() {
        return stickers;
    }}
