package com.obterex.sdk.rum.events;

/** The game came back to the foreground (its activity resumed). */
public class RumAppForegroundEvent extends RumBaseEvent {
    public RumAppForegroundEvent() {
        super("app_foreground");
    }
}
