/*
 * Limits how many tasks run at once on a given executor. A task starts at once while fewer than
 * maxTaskSize are running; otherwise it waits in a list, with execute adding to the tail and
 * firstExec to the head. Each task is wrapped with a trigger bound to scheduleNext, which lowers
 * the running count and starts the head of the list. The count and the list change only inside
 * code synchronized on the limiter.
 */
package com.obterex.sdk.tool.thread.limiter;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * 通用异步任务请求限制执行器 ( 只能用于同步平级执行任务 )
 */
public final class FunTaskLimiter {

    private final int mMaxTaskSize;
    private final Executor mExecutor;
    private final LinkedList<RunnableWrapper> mTaskList;
    private final Trigger mTrigger = this::scheduleNext;
    private int mCurrentTaskCount;

    /**
     * 创建
     *
     * @param maxTaskSize 允许同时执行的最大任务数量
     * @param executor    需要限制的异步执行器
     */
    public FunTaskLimiter(int maxTaskSize, @NonNull Executor executor) {
        this.mMaxTaskSize = maxTaskSize;
        this.mExecutor = executor;
        this.mTaskList = new LinkedList<>();
    }

    /**
     * 执行一个异步任务
     */
    public void execute(@NonNull Runnable run) {
        schedule(new RunnableWrapper(run, mTrigger));
    }

    /**
     * 紧急执行一个异步任务
     */
    public void firstExec(@NonNull Runnable run) {
        firstSchedule(new RunnableWrapper(run, mTrigger));
    }

    /**
     * The clear is itself an urgent task, so it takes a free slot at once or goes first in the
     * list; when it runs it drops waiting tasks, and running ones are unaffected.
     */
    public void clearTasks() {
        firstExec(() -> {
            synchronized (FunTaskLimiter.this) {
                mTaskList.clear();
            }
        });
    }

    // 启动一个任务
    private void startTask(Runnable runnable) {
        if (runnable == null) return;
        // 计数器进位
        mCurrentTaskCount++;
        mExecutor.execute(runnable);
    }

    // 优先执行
    private synchronized void firstSchedule(RunnableWrapper runnableWrapper) {
        // With maxTaskSize zero or less this test never passes, so every task is queued and none
        // is started.
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addFirst(runnableWrapper);
        }
    }

    // 执行
    private synchronized void schedule(RunnableWrapper runnableWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addLast(runnableWrapper);
        }
    }

    // 执行下一个
    private synchronized void scheduleNext() {
        // 计数器回退
        mCurrentTaskCount--;
        if (mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }
    }
}
