package com.lorlabex.tools.workflow;

/** The work of one node. It may finish later, on any thread: the flow waits for onCompleted. */
public interface Worker {
    void doWork(IWorkNode currentNode);
}
