/*
 * Base class for operators with at most two children, held in lChild and rChild. putChildren fills
 * them left to right. The subclasses' propagation logic compares the reporting node against lChild
 * or rChild to decide what to do.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.TemporalOperator;

public abstract class SynOpNodeBinary extends SynOpNode {
    protected SynNode lChild, rChild;


    protected SynOpNodeBinary(SynNode parent, TemporalOperator tempOp) {
        super(parent, tempOp);
    }

    /**
     * Add a child (unary/binary possible).
     */
    public void putChildren(SynNode child) {
        // The first call sets lChild, the second sets rChild and a third throws. Because lChild is
        // filled first, a node with only rChild cannot arise.
        if (lChild == null)
            lChild = child;

        else if (rChild == null)
            rChild = child;

        else
            throw new RuntimeException("Binary operator child number exceeded.");
    }

    public boolean hasChildren() {
        return (lChild != null) || (rChild != null);
    }

    public List<SynNode> getChildren() {
        List<SynNode> result = new ArrayList<>();
        if (lChild != null)
            result.add(lChild);

        if (rChild != null)
            result.add(rChild);

        return result;
    }

    /**
     * This method and the next two read lChild without a null check, so they need at least one
     * child added. rChild may be missing, and then only the left child counts.
     */
    public boolean isActive() {
        return lChild.isActive() || (rChild != null && rChild.isActive());
    }

    protected boolean isNecessary() {
        return lChild.isNecessary() || (rChild != null && rChild.isNecessary());
    }

    public boolean isRunning() {
        return lChild.isRunning() || (rChild != null && rChild.isRunning());
    }
}
