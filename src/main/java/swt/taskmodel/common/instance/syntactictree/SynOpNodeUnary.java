/*
 * Base class for operators with exactly one child.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.TemporalOperator;

public abstract class SynOpNodeUnary extends SynOpNode {
    protected SynNode child;

    protected SynOpNodeUnary(SynNode parent, TemporalOperator tempOp) {
        super(parent, tempOp);
    }


    /**
     * Add the single child (only one possible).
     */
    public void putChildren(SynNode child) {
        // A second child throws, so a unary node always has zero or one child.
        if (this.child == null)
            this.child = child;

        else
            throw new RuntimeException("Unary operator child number exceeded.");
    }

    /**
     * Returns a new list each time, so changing it does not affect the node.
     */
    public List<SynNode> getChildren() {
        List<SynNode> result = new ArrayList<>();
        if (child != null)
            result.add(child);

        return result;
    }

    public boolean isRunning() {
        // Needs the child to be set; unlike getChildren, this does not handle null.
        return child.isRunning();
    }
}
