/*
 * Base class for the operator nodes of the syntactic task tree. fromTempOp builds the concrete
 * subclass for a TemporalOperator, and children are then attached with putChildren. Messages
 * coming down from the parent reach handleMessage, which delegates to processMessage. State
 * changes reported by a child arrive in propagateStateChangeUpwards, which may message siblings
 * and then report a derived state to the parent. The shared helpers compute optionality, detach
 * listeners and select siblings.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public abstract class SynOpNode extends SynNode {
    /**
     * Fixed at construction; it decides whether isOptional short-circuits and what toString
     * prints.
     */
    protected TemporalOperator tempOp;


    protected SynOpNode(SynNode parent, TemporalOperator tempOp) {
        super(parent);
        this.tempOp = tempOp;
    }

    /**
     * Maps each operator to its subclass and passes the parent through. Any constant not listed
     * here throws a RuntimeException, so a new operator needs its own case.
     */
    static public SynOpNode fromTempOp(SynNode parent, TemporalOperator tempOp) {
        switch (tempOp) {
            case CHOICE:
                return new SynOpNodeChoice(parent);

            case DISABLING:
                return new SynOpNodeDisabling(parent);

            case ENABLING:
                return new SynOpNodeEnabling(parent);

            case INTERLEAVING:
                return new SynOpNodeInterleaving(parent);

            case OPTIONAL:
                return new SynOpNodeOptional(parent);

            case ORDERINDEPENDENCE:
                return new SynOpNodeOrderIndependence(parent);

            case SUSPENDRESUME:
                return new SynOpNodeSuspendResume(parent);

            default:
                throw new RuntimeException("Should not happen.");

        }
    }

    public TemporalOperator getOperator() {
        return tempOp;
    }

    public abstract void putChildren(SynNode child);


    public abstract void processMessage(TaskStateMessage m) throws Exception;

    /**
     * Will always return false for operators.
     */
    public boolean handleMessage(TaskStateMessage m) throws Exception {
        // Operators only relay messages, so callers never learn from the return value whether an
        // operator node handled anything.
        processMessage(m);
        return false;
    }

    /**
     * Sends the same message to each child in getChildren order; the first child that throws stops
     * the loop.
     */
    protected void sendChildren(TaskStateMessage m) throws Exception {
        for (SynNode child: getChildren())
            child.handleMessage(m);
    }

    public String toString() {
        return tempOp.toString();
    }

    public boolean hasChildren() {
        return getChildren() != null && !getChildren().isEmpty();
    }

    /**
     * An OPTIONAL operator is always optional. Any other operator is optional only if none of its
     * active children is mandatory. With children A (active, not optional) and B (inactive), the
     * result is false. If every child is inactive, the result is true. With no children, the
     * result is false.
     */
    public boolean isOptional() {
        if (tempOp == TemporalOperator.OPTIONAL)
            return true;
        else if (hasChildren()) {
            for (SynNode child : getChildren())
                if (child.isActive() && !child.isOptional())
                    return false;

            return true;
        }
        else
            return false;
    }


    /**
     * Recurses through the whole subtree, so calling this on the root detaches the listeners of
     * every task below it.
     */
    public void detachListenersFromInstances() {
        for (SynNode child: getChildren())
            child.detachListenersFromInstances();
    }

    protected boolean hasActiveChild() {
        for (SynNode child: getChildren())
            if (child.isActive()) return true;

        return false;
    }

    /**
     * Works on a copy, so removing the node leaves the operator's own child list untouched. Only
     * the first child equal to except is removed, and if except is not a child the copy holds all
     * children.
     */
    protected List<SynNode> allChildsExcept(SynNode except) {
        List<SynNode> result = new ArrayList<>(getChildren());
        result.remove(except);
        return result;
    }
}
