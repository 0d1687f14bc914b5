package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;

/**
 * Parameters of "warning": the text of the game's warning and the word on its button.
 */
public class WarningBean implements Serializable {
    private String content;
    private String button;

    public String getContent() {
        return content;
    }

    public String getButton() {
        return button;
    }
}
