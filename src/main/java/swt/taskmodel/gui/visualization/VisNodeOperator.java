/*
 * Tree node for a temporal operator between sibling tasks; it shows the operator's symbol and
 * passes task lookups and copies through to its children.
 */
package swt.taskmodel.gui.visualization;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.model.TemporalOperator;

public class VisNodeOperator extends VisNode
{
    private TemporalOperator tempOp;

    public VisNodeOperator (VisNode parent, TemporalOperator to)
    {
        super(parent);
        this.tempOp = to;
    }

    public String toString()
    {
        return TemporalOperator.getSymbol(tempOp);
    }

    /**
     * Returns the first match among the children in order, or null; the operator node itself never
     * matches.
     */
    public VisNode getNodeForTask(TaskInstance instance)
    {
        if (children != null)
        {
            for (VisNode child : children)
            {
                VisNode result = child.getNodeForTask(instance);
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * Operators have no start problems to refresh.
     */
    public void changesSomewhere()
    {
    }

    public TemporalOperator getTempOp()
    {
        return tempOp;
    }

    public VisNode deepCopy (VisNode copyParent)
    {
        // The copy shares the operator value but gets new child nodes whose parent is the copy.
        VisNodeOperator result = new VisNodeOperator(copyParent, tempOp);
        if (children != null)
        {
            for(VisNode visNode : children)
            {
                result.addChild(visNode.deepCopy(result));
            }
        }
        return result;
    }
}
