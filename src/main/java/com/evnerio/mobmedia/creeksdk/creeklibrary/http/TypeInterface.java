package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;

import java.util.List;

/**
 * A group of stickers: its maker, its localised name, its cover and its stickers.
 */
public interface TypeInterface {
    String getCreator_name();

    Name getSticker_name();

    String getCover();

    List<StickerListAdapter.ResourceUrl> getStickers();

    interface Name {
        String getString();
    }
}
