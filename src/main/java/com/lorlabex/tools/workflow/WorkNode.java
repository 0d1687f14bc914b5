package com.lorlabex.tools.workflow;

import com.lorlabex.tools.KGLog;

/** One step of a WorkFlow: its worker runs when the step before has completed. */
public class WorkNode implements IWorkNode {
    private final int id;
    private final Worker worker;
    private Runnable next;
    private boolean completed;

    private WorkNode(int id, Worker worker) {
        this.id = id;
        this.worker = worker;
    }

    public static WorkNode build(int id, Worker worker) {
        return new WorkNode(id, worker);
    }

    void run(Runnable next) {
        this.next = next;
        KGLog.d("[sdk-log]", "[WorkNode|run] node ", id);
        worker.doWork(this);
    }

    /** Lets the flow go on to the next node; a second call does nothing. */
    @Override
    public void onCompleted() {
        Runnable goOn;
        synchronized (this) {
            if (completed) {
                return;
            }
            completed = true;
            goOn = next;
        }
        KGLog.d("[sdk-log]", "[WorkNode|onCompleted] node ", id);
        if (goOn != null) {
            goOn.run();
        }
    }
}
