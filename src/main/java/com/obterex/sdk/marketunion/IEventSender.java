/*
 * Contract for each market sender; FPMarketUnion sends only to senders reporting initialized.
 */
package com.obterex.sdk.marketunion;

import org.json.JSONObject;

public interface IEventSender {
    @Deprecated
    public void init(JSONObject jsonObject);

    public void init();

    public void sendEvent(String event, String params);

    boolean isInitialized();
}
