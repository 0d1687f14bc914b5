package com.obterex.sdk.tool.thread.limiter;

/**
 * Called by a RunnableWrapper when its task has run, so the limiter can start the next one.
 */
interface Trigger {
    void trigger();
}
