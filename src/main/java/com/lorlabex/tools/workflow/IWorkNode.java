package com.lorlabex.tools.workflow;

/** The node that a Worker runs in; the worker calls onCompleted once its work is done. */
public interface IWorkNode {
    void onCompleted();
}
