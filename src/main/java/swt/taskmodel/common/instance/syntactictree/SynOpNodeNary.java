/*
 * Base class for operators with any number of children. The children are kept in an ordered list.
 * A child counts as active, necessary or running for the operator as soon as one child is.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.model.TemporalOperator;

public abstract class SynOpNodeNary extends SynOpNode {
    /**
     * Insertion order from putChildren is the order in which sendChildren and the propagation
     * loops visit children.
     */
    protected List<SynNode> childs = new ArrayList<>();

    protected SynOpNodeNary(SynNode parent, TemporalOperator tempOp) {
        super(parent, tempOp);
    }


    /**
     * Add a child (any number possible).
     */
    public void putChildren(SynNode child) {
        childs.add(child);
    }

    public boolean hasChildren() {
        return !childs.isEmpty();
    }

    /**
     * Returns the live list, so a caller that changes it changes this node's children;
     * allChildsExcept copies it first.
     */
    public List<SynNode> getChildren() {
        return childs;
    }

    /**
     * On an empty child list, this method and the next two return false.
     */
    public boolean isActive() {
        for (SynNode child: childs)
            if (child.isActive())
                return true;

        return false;
    }

    protected boolean isNecessary() {
        for (SynNode child: childs)
            if (child.isNecessary())
                return true;

        return false;
    }

    public boolean isRunning() {
        for (SynNode child: childs)
            if (child.isRunning())
                return true;

        return false;
    }
}
