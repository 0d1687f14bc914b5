package com.lorlabex.tools.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes that run one after another: each node's worker starts only once the node before has
 * called onCompleted, on the thread that called it.
 */
public class WorkFlow {
    private final List<WorkNode> nodes;

    private WorkFlow(List<WorkNode> nodes) {
        this.nodes = nodes;
    }

    public void start() {
        runFrom(0);
    }

    private void runFrom(int index) {
        if (index < nodes.size()) {
            nodes.get(index).run(() -> runFrom(index + 1));
        }
    }

    public static class Builder {
        private final List<WorkNode> nodes = new ArrayList<>();

        public Builder addNode(WorkNode node) {
            nodes.add(node);
            return this;
        }

        public WorkFlow build() {
            return new WorkFlow(new ArrayList<>(nodes));
        }
    }
}
