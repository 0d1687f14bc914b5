/*
 * Pairs an event type with an untyped payload; both fields are written through setters and there
 * are no getters.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.listener.bean;

import java.io.Serializable;

/**
 * One event to the game: {"type": ..., "parameters": ...}.
 */
public class BaseListenerBean implements Serializable {
    private String type;
    /**
     * An Object, so any payload, such as the listener beans in this package, can go here.
     */
    private Object parameters;

    public void setType(String type) {
        this.type = type;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }
}
