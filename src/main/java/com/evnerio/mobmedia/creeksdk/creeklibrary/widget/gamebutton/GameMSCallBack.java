package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

/**
 * What the game box's buttons and pages ask of the live room: chat messages, the gift panel,
 * coin results, RTM sends and the end of a game.
 */
public interface GameMSCallBack {
    void sendMs(String message);

    void sendMs2(String en, String cn, String tw);

    void openGiftListModule(String params);

    void postCoin(String title, int coinNum);

    void postCoinError(String title);

    void receiveRTM(String message, String function);

    void gameOverCallback(String params);
}
