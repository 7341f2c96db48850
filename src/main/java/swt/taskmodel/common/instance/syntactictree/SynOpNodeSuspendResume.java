/*
 * Implements suspend/resume: the right child can interrupt the left child, which resumes
 * afterwards. Starting the right child suspends the left. Completion of the right child resumes
 * the left and resets and re-enables the right, so it can interrupt again. Completion of the left
 * child skips the right and completes the operator.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeSuspendResume extends SynOpNodeBinary {
    protected SynOpNodeSuspendResume(SynNode parent) {
        super(parent, TemporalOperator.SUSPENDRESUME);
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
                // The order matters: RESUME first restores the left child, then RESET and ENABLE
                // make the right child available for another interruption. ENABLED goes to the
                // parent only if the left child is not necessary.
                if (node == rChild) {
                    lChild.handleMessage(TaskStateMessage.RESUME);
                    rChild.handleMessage(TaskStateMessage.RESET);
                    rChild.handleMessage(TaskStateMessage.ENABLE);

                    if (!lChild.isNecessary()) {
                        parent.propagateStateChangeUpwards(this, TaskState.ENABLED);
                    }

                } else {
                    // Any completion not from rChild is treated as the left child finishing, so
                    // the interrupting child is skipped and the operator completes.
                    rChild.handleMessage(TaskStateMessage.SKIP);
                    parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                }

                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case ENABLED:
                SynNode other = (node == lChild) ? rChild : lChild;
                // ENABLED is suppressed while the sibling is both active and necessary. For
                // example, a necessary left child that is still active holds back the right
                // child's ENABLED report.
                if (!(other.isActive() && other.isNecessary()))
                    parent.propagateStateChangeUpwards(this, TaskState.ENABLED);
                break;

            case RUNNING:
                // Only the right child's start suspends the left; the left child's start just
                // reports RUNNING.
                if (node == rChild)
                    lChild.handleMessage(TaskStateMessage.SUSPEND);

                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }
}
