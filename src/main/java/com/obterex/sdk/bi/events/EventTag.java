package com.obterex.sdk.bi.events;

/**
 * The BI stream an event goes to: its name in lower case follows the app tag in the upload's tag,
 * e.g. "<appTag>.core".
 */
public enum EventTag {
    Core,
    Action,
    Custom
}
