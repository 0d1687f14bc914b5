package com.fun.sdk.base.interfaces;

/** Takes a BI event of the fun base: its name and its detail as JSON text. */
public interface BIInterface {
    void onBiCallback(String event, String detail);
}
