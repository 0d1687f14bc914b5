package com.obterex.sdk.rum.events;

/** The game went to the background (its activity paused). */
public class RumAppBackgroundEvent extends RumBaseEvent {
    public RumAppBackgroundEvent() {
        super("app_background");
    }
}
