package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

import java.io.Serializable;

/**
 * Parameters of the game's "open" message: the entry's rectangle on the screen and the path to open.
 */
public class OpenBean implements Serializable {
    private Number entryX;
    private Number entryY;
    private Number entryWidth;
    private Number entryHeight;
    private String path;

    public Number getEntryX() {
        return entryX;
    }

    public Number getEntryY() {
        return entryY;
    }

    public Number getEntryWidth() {
        return entryWidth;
    }

    public Number getEntryHeight() {
        return entryHeight;
    }

    public String getPath() {
        return path;
    }
}
