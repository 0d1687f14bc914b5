/* Stand-in for Helpshift's flow that opens a conversation with its own config (see com.helpshift.Core). */
package com.helpshift.support.flows;

import java.util.Map;

public class ConversationFlow implements Flow {
    private final String text;
    public final Map<String, Object> config;

    public ConversationFlow(String text, Map<String, Object> config) {
        this.text = text;
        this.config = config;
    }

    @Override
    public String getText() {
        return text;
    }
}
