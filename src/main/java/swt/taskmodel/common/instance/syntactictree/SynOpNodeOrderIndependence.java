/*
 * Implements order independence: the children may run in any order but one at a time. Starting a
 * child disables all the others. When a child completes, every child receives ENABLE again. The
 * operator completes once no child remains active.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeOrderIndependence extends SynOpNodeNary {
    protected SynOpNodeOrderIndependence(SynNode parent) {
        super(parent, TemporalOperator.ORDERINDEPENDENCE);
    }

    public void processMessage(TaskStateMessage m) throws Exception {
        switch (m) {
            case ABORT:
                sendChildren(TaskStateMessage.ABORT);
                break;

            case DISABLE:
                sendChildren(TaskStateMessage.DISABLE);
                break;

            case ENABLE:
                sendChildren(TaskStateMessage.ENABLE);
                break;

            case RESUME:
                sendChildren(TaskStateMessage.RESUME);
                break;

            case SKIP:
                sendChildren(TaskStateMessage.SKIP);
                break;

            case SUSPEND:
                sendChildren(TaskStateMessage.SUSPEND);
                break;

        }
    }

    protected void propagateStateChangeUpwards(SynNode node, TaskState newState) throws Exception {
        switch (newState) {
            case COMPLETED:
                // Re-enabling all children lets the next one start. This includes the child that
                // just completed, whose reaction to ENABLE depends on its own state.
                sendChildren(TaskStateMessage.ENABLE);
                if (!hasActiveChild()) {
                    parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                }
                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case RUNNING:
                // Compares by identity and disables every other child, so at most one runs at a
                // time.
                for (SynNode child: childs) {
                    if (child != node) {
                        child.handleMessage(TaskStateMessage.DISABLE);
                    }
                }

                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }
}
