/*
 * Implements disabling: the right child can interrupt the left one. Downward messages go to both
 * children. Once the right child starts or completes, the left child is aborted, and only the
 * right child's completion completes the operator.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeDisabling extends SynOpNodeBinary {
    protected SynOpNodeDisabling(SynNode parent) {
        super(parent, TemporalOperator.DISABLING);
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
                // Completion of the left child is ignored, because the operator is not finished
                // until the right child, which ends the left, completes.
                if (node == rChild) {
                    lChild.handleMessage(TaskStateMessage.ABORT);
                    parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                }
                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case RUNNING:
                // Left child running only reports RUNNING. Right child running aborts the left
                // child first, so both never run together.
                if (node == rChild)
                    lChild.handleMessage(TaskStateMessage.ABORT);

                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }

}
