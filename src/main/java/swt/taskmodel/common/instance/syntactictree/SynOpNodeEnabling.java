/*
 * Implements sequential enabling: the right child may start only after the left completes, unless
 * the left is not necessary. ENABLE is given to the left child and reaches the right child only
 * when the left can be passed over. Completion of the left enables the right, and completion of
 * the right completes the operator.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeEnabling extends SynOpNodeBinary {
    protected SynOpNodeEnabling(SynNode parent) {
        super(parent, TemporalOperator.ENABLING);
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
                // This case reads rChild without a null check, so it needs both children set. The
                // right child is enabled at once only when the left child reports it is not
                // necessary.
                lChild.handleMessage(TaskStateMessage.ENABLE);
                if (!lChild.isNecessary()) {
                    rChild.handleMessage(TaskStateMessage.ENABLE);
                }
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
                // Only the right child's completion completes the operator; the left child still
                // receives ABORT in that case.
                if (node == rChild) {
                    lChild.handleMessage(TaskStateMessage.ABORT);
                    parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                }

                // After the left child completes, the right child is enabled. If the right child
                // is not necessary, the parent hears ENABLED, because the operator could already
                // be regarded as done.
                if (node == lChild) {
                    rChild.handleMessage(TaskStateMessage.ENABLE);
                    if (!rChild.isNecessary()) {
                        parent.propagateStateChangeUpwards(this, TaskState.ENABLED);
                    }
                }
                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case ENABLED:
                // A child that became enabled but is not necessary lets its sibling be enabled
                // too.
                SynNode other = (node == lChild) ? rChild : lChild;
                if (!node.isNecessary())
                    other.handleMessage(TaskStateMessage.ENABLE);
                break;

            case RUNNING:
                // Starting the left child disables the right until the left completes. Starting
                // the right child aborts the left.
                if (node == lChild)
                    rChild.handleMessage(TaskStateMessage.DISABLE);

                if (node == rChild)
                    lChild.handleMessage(TaskStateMessage.ABORT);

                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }
}
