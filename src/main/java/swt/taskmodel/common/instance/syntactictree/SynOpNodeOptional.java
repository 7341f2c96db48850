/*
 * Wraps a single child so that the operator as a whole is optional. Downward messages go to the
 * child. Completion, disabling and running of the child are passed to the parent unchanged, and
 * the child counts as necessary only while it runs.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeOptional extends SynOpNodeUnary {
    protected SynOpNodeOptional(SynNode parent) {
        super(parent, TemporalOperator.OPTIONAL);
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
                // Uses the field directly instead of sendChildren. If no child was set, this
                // throws instead of doing nothing.
                child.handleMessage(TaskStateMessage.ENABLE);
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
                parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case RUNNING:
                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }

    @Override
    public boolean isActive() {
        // These overrides read child without a null check, so a child must have been added.
        return child.isActive();
    }

    protected boolean isNecessary() {
        // Necessary only while the child is running. An unstarted optional child never forces the
        // parent to wait.
        return child.isRunning();
    }

}
