package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.content.Context;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;

import org.json.JSONObject;

/**
 * The live room's game box: its GameButton, laid out in the room's button column (or placed in a
 * frame over the game button group where the box positions its buttons), with its pages in the
 * room's top page layer.
 */
public class GameBoxManager {
    private final Context context;
    private final GameButton gameButton;
    private FrameGameBoxView frameGameBoxView;

    public GameBoxManager(Context context, LinearGameBoxView linearGameBoxView, FrameLayout topWebLayout) {
        this.context = context;
        gameButton = new GameButton(context);
        gameButton.setLinearGameBoxView(linearGameBoxView);
        gameButton.setWebRootLayout(topWebLayout);
        gameButton.setLinearLayout(true);
    }

    public void setGameMSCallBack(GameMSCallBack callBack) {
        gameButton.setGameMSCallBack(callBack);
    }

    public GameButton getGameButton() {
        return gameButton;
    }

    /**
     * Shows a game box message of the channel: buttons with a position go in a frame over the
     * group, the others in the column. A game host loads the box's pages in the background.
     */
    public void showGameBoxView(FrameLayout buttonGroup, Object message, Long channelId, boolean isGameHost) {
        boolean positioned = false;
        if (message instanceof com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean) {
            com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean bean =
                    (com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean) message;
            positioned = bean.getButtons() != null && !bean.getButtons().isEmpty() && bean.getButtons().get(0).getPosition() != null;
        }
        if (positioned && frameGameBoxView == null) {
            frameGameBoxView = new FrameGameBoxView(context);
            buttonGroup.addView(frameGameBoxView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            gameButton.setFrameGameBoxView(frameGameBoxView);
        }
        gameButton.setLinearLayout(!positioned);
        gameButton.setContent(message, channelId == null ? 0 : channelId, isGameHost);
    }

    /** Tells the open game pages a native event (function) with its data. */
    public void nativeToH5(JSONObject data, String functionName) {
        gameButton.nativeToH5(data, functionName);
    }

    /** Loads a game page in the background, to show it at once later. */
    public void cacheH5(String url) {
        gameButton.cacheH5(new SmallGameWebView(context), url, true);
    }

    public void clearViews() {
        gameButton.clearViews();
    }

    public void clearViews2() {
        gameButton.clearViews2();
    }
}
