package com.obterex.sdk.tool.thread.limiter;

/**
 * Runs the task, then pulls the trigger, also when the task throws.
 */
final class RunnableWrapper implements Runnable {
    private final Runnable mRunnable;
    private final Trigger mTrigger;

    RunnableWrapper(Runnable runnable, Trigger trigger) {
        this.mRunnable = runnable;
        this.mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            mRunnable.run();
        } finally {
            mTrigger.trigger();
        }
    }
}
