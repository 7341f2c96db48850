/*
 * Implements choice among any number of alternatives. Downward messages go unchanged to every
 * child. When one child starts running, all the other alternatives are skipped, and completion or
 * disabling of that branch is passed up as the operator's own state.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeChoice extends SynOpNodeNary {
    protected SynOpNodeChoice(SynNode parent) {
        super(parent, TemporalOperator.CHOICE);
    }

    /**
     * Each listed message is forwarded as is. Messages without a case, such as RESET, are ignored.
     */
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

    /**
     * ENABLED reports from a child fall through without any action.
     */
    protected void propagateStateChangeUpwards(SynNode node, TaskState newState) throws Exception {
        switch (newState) {
            case COMPLETED:
                parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case RUNNING:
                // Children A, B and C with B starting: A and C each receive SKIP, so only B can
                // continue.
                for (SynNode other: allChildsExcept(node)) {
                    other.handleMessage(TaskStateMessage.SKIP);
                }

                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }

}
