/*
 * Implements interleaving: the children may run in any mix. Downward messages reach every child.
 * The operator completes once no child is active. Until then it reports ENABLED only while no
 * remaining active child is necessary.
 */
package swt.taskmodel.common.instance.syntactictree;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynOpNodeInterleaving extends SynOpNodeNary {
    protected SynOpNodeInterleaving(SynNode parent) {
        super(parent, TemporalOperator.INTERLEAVING);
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
                // With no active child left, the completion counts for the whole operator.
                if (!hasActiveChild()) {
                    parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);

                } else {
                    // Children A (just completed), B (active, necessary) and C (inactive): B
                    // suppresses ENABLED. If B were not necessary, the parent would receive
                    // ENABLED.
                    boolean reportEnabled = true;
                    for (SynNode synNode : allChildsExcept(node)) {
                        if (synNode.isActive() && synNode.isNecessary()) {
                            reportEnabled = false;
                            break;
                        }
                    }

                    if (reportEnabled)
                        parent.propagateStateChangeUpwards(this, TaskState.ENABLED);
                }

                break;

            case DISABLED:
                sendChildren(TaskStateMessage.DISABLE);
                parent.propagateStateChangeUpwards(this, TaskState.DISABLED);
                break;

            case ENABLED:
                // An enabled child also enables each of its siblings, since interleaved children
                // do not constrain each other.
                for (SynNode otherNode: allChildsExcept(node)) {
                    otherNode.handleMessage(TaskStateMessage.ENABLE);
                }

                break;

            case RUNNING:
                // Running siblings are not touched; only the parent is told.
                parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                break;

        }
    }
}
