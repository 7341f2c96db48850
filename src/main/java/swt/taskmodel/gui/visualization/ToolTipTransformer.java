/*
 * Produces tooltip text for a vertex. An operator node shows its operator's constant name, and a
 * task node shows its name with id, a comma and its current state; any other node gets null.
 */
package swt.taskmodel.gui.visualization;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.common.model.TemporalOperator;

public class ToolTipTransformer implements Transformer<VisNode, String>
{
    public String transform(VisNode visNode)
    {
        if (visNode instanceof VisNodeOperator)
        {
            VisNodeOperator visNodeOp = (VisNodeOperator) visNode;
            TemporalOperator tempOp = visNodeOp.getTempOp();
            return tempOp.name();
        }
        if (visNode instanceof VisNodeTaskInstance)
        {
            VisNodeTaskInstance visNodeTask = (VisNodeTaskInstance) visNode;
            String info = visNodeTask.getInstance().getNameWithId();
            info += ", " + visNodeTask.getInstance().getState();
            return info;
        }
        return null;
    }
}
