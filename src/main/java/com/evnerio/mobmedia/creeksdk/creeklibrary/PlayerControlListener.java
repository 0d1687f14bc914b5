package com.evnerio.mobmedia.creeksdk.creeklibrary;

/**
 * What the player's control layer and the input dialog ask of the live view.
 */
public interface PlayerControlListener {
    void zoomPlayer(boolean zoomIn);

    void switchScreenStatus();

    /** @return whether the click was taken */
    boolean onSinglePlayerClick(boolean controllerShown);

    void hideKeyboard();

    void popupKeyboard();

    void giftEffectSwitch(boolean on);

    /** @param kind "Chat" or "Sticker" */
    void sendChatMessage(String kind, String text, String extra);
}
