/*
 * Checks WorkFlow sequencing: nodes run in the order added. Each next node starts only when the
 * current one calls onCompleted. A second onCompleted on the same node does not run the later
 * nodes again.
 */
package com.lorlabex.tools.workflow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkFlowTest {

    @Test
    public void aNodeHoldsTheFlowUntilItCompletesOnce() {
        List<String> ran = new ArrayList<>();
        IWorkNode[] first = new IWorkNode[1];
        new WorkFlow.Builder()
                .addNode(WorkNode.build(1, node -> {
                    ran.add("1");
                    first[0] = node;
                }))
                .addNode(WorkNode.build(2, node -> {
                    ran.add("2");
                    node.onCompleted();
                }))
                .addNode(WorkNode.build(3, node -> ran.add("3")))
                .build()
                .start();
        // Node 1 has not completed yet, so nodes 2 and 3 have not run.
        assertEquals("[1]", ran.toString());

        first[0].onCompleted();
        first[0].onCompleted();
        assertEquals("[1, 2, 3]", ran.toString());
    }
}
