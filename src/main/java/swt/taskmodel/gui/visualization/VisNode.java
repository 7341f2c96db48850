/*
 * Base of the tree of nodes drawn in the graph, with task nodes and operator nodes as subclasses.
 * Trees are built either from a task instance hierarchy or from a syntactic tree, and each node
 * keeps its parent and a lazily created child list. Subclasses supply lookup by task, refresh on
 * change and deep copying, while allTaskNodes collects the task nodes across the tree.
 */
package swt.taskmodel.gui.visualization;

import java.util.ArrayList;
import java.util.List;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.syntactictree.SynNode;
import swt.taskmodel.common.instance.syntactictree.SynOpNode;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.common.model.TemporalOperator;

public abstract class VisNode
{
    protected VisNode parent;
    /**
     * Stays null until the first child is added, so getChildren can return null; hasChildren
     * checks both cases.
     */
    protected List<VisNode> children;

    public VisNode(VisNode parent)
    {
        this.parent = parent;
    }

    public VisNode getParent()
    {
        return parent;
    }

    protected void addChild (VisNode child)
    {
        // Null children are dropped, which lets fromSynNode pass a null result straight in.
        if (child == null) return;
        if (children == null) children = new ArrayList<>();
        children.add(child);
    }

    public boolean hasChildren()
    {
        return (children != null) && !children.isEmpty();
    }

    public List<VisNode> getChildren()
    {
        return children;
    }

    /**
     * Builds a visualization node (VisNode) from a TaskInstance.
     */
    public static VisNode fromTaskInstance (VisNode parent, TaskInstance taskInstance, AncestryInfo ai) throws Exception
    {
        VisNodeTaskInstance result = new VisNodeTaskInstance(parent, taskInstance, ai);
        int i = 0;
        // Children are interleaved with the operators between them, so n children need n-1
        // operators. With three children the order is child 0, operator 0, child 1, operator 1,
        // child 2; at i 2 the test 2 <= 1 fails and no operator follows.
        for (TaskInstance child : taskInstance.getChildren())
        {
            result.addChild(fromTaskInstance(result, child, ai));
            if (i <= taskInstance.getChildren().size() - 2)
            {
                try
                {
                    TemporalOperator to = taskInstance.getOperators().get(i);
                    result.addChild(new VisNodeOperator(result, to));
                }
                catch (IndexOutOfBoundsException ioobe)
                {
                    // An operator list that is too short surfaces as this checked exception, which
                    // names the task and the index.
                    throw new Exception("Expected operator not found (Task: " + taskInstance.getName() + ", operator index: " + i);
                }
            }
            i++;
        }
        return result;
    }

    /**
     * Builds a visualization node (VisNode) from a SynNode.
     */
    public static VisNode fromSynNode (VisNode parent, SynNode node, AncestryInfo ai)
    {
        if (node == null) return null;
        VisNode result = null;
        // Mirrors the syntactic tree one to one, choosing the subclass by whether the node is a
        // task.
        if (node.isTask())
        {
            result = new VisNodeTaskInstance(parent, ((SynTaskNode)node).getTaskInstance(), ai);
        }
        else
        {
            result = new VisNodeOperator(parent, ((SynOpNode)node).getOperator());
        }

        if (node.hasChildren())
        {
            for (SynNode child : node.getChildren())
            {
                result.addChild(fromSynNode(result, child, ai));
            }
        }
        return result;
    }

    @Override
    public abstract String toString();

    public List<VisNodeTaskInstance> allTaskNodes()
    {
        List<VisNodeTaskInstance> result = new ArrayList<>();
        // Preorder: this node comes first, then each child's task nodes in child order.
        if (this instanceof VisNodeTaskInstance) result.add((VisNodeTaskInstance)this);
        if (hasChildren())
        {
            for (VisNode child : children)
            {
                result.addAll(child.allTaskNodes());
            }
        }
        return result;
    }

    public abstract VisNode getNodeForTask (TaskInstance instance);

    public abstract void changesSomewhere();

    public abstract VisNode deepCopy (VisNode copyParent);
}
