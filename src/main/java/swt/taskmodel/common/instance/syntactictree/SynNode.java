package swt.taskmodel.common.instance.syntactictree;

import java.util.List;

import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;

/**
 * Node of the syntactic tree. Operator nodes send messages down to their children and report state
 * changes up through parent.
 */
public abstract class SynNode {
    protected SynNode parent;

    protected SynNode(SynNode parent) {
        this.parent = parent;
    }

    public SynNode getParent() {
        return parent;
    }

    public void setParent(SynNode parent) {
        this.parent = parent;
    }

    /**
     * Kind checks go by runtime class, so any subclass of SynTaskNode or SynOpNode counts.
     */
    public boolean isTask() {
        return this instanceof SynTaskNode;
    }

    public boolean isOp() {
        return this instanceof SynOpNode;
    }

    abstract public boolean handleMessage(TaskStateMessage m) throws Exception;

    /**
     * Called by a child (node) to report its new state. Each operator decides what to send to the
     * other children and what to report further up.
     */
    abstract protected void propagateStateChangeUpwards(SynNode node, TaskState newState) throws Exception;

    /**
     * True, if task instance of node is active (implementing TaskInstance.isActive()).
     */
    abstract public boolean isActive();

    /**
     * True, if task instance of node implements TaskInstance.isNecessary()
     */
    abstract protected boolean isNecessary();

    abstract public void detachListenersFromInstances();

    abstract public boolean hasChildren();

    abstract public List<SynNode> getChildren();

    /**
     * True, if node does not need to be started as soon as parent task/operator is running.
     */
    abstract public boolean isOptional();

    /**
     * True, if the according TaskInstance is running.
     */
    abstract public boolean isRunning();
}
