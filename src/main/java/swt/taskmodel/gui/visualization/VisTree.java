/*
 * Adapts a tree of VisNode objects to the TreeForTreeLayout interface so the abego tree layout can
 * walk it. Child queries are delegated to the nodes themselves. The constructor caches the list of
 * task-instance nodes once, and getNodeForTaskInstance searches that cached list. The static
 * factories build the root from a ModelInstance or a SynTree with a null parent and then wrap it.
 */
package swt.taskmodel.gui.visualization;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.abego.treelayout.TreeForTreeLayout;

import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.syntactictree.SynTree;

public class VisTree implements TreeForTreeLayout<VisNode> {

	private VisNode root;
	/**
	 * Filled once from root.allTaskNodes() in the constructor and not refreshed, so it reflects
	 * the tree as it stood at construction.
	 */
	private List<VisNodeTaskInstance> allTaskNodes;

    /**
     * Wraps a list so it iterates from last to first without copying it; remove() goes through the
     * ListIterator and so removes from the underlying list.
     */
    static <T> Iterable<T> iterableReverseList(final List<T> l) {
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return new Iterator<T>() {
                    // Starting at l.size() puts the cursor after the last element, so the first
                    // previous() returns the last element.
                    ListIterator<T> listIter = l.listIterator(l.size());

                    @Override
                    public boolean hasNext() {
                        return listIter.hasPrevious();
                    }

                    @Override
                    public T next() {
                        return listIter.previous();
                    }

                    @Override
                    public void remove() {
                        listIter.remove();
                    }
                };
            }
        };
    }
	
	public VisTree(VisNode root) {
		this.root = root;
		this.allTaskNodes = root.allTaskNodes();
	}
	
	/**
	 * Linear scan using equals on the wrapped instance; returns the first match, or null when no
	 * cached node wraps the given instance.
	 */
	public VisNodeTaskInstance getNodeForTaskInstance(TaskInstance taskInstance) {
		for (VisNodeTaskInstance visNodeTaskInstance : allTaskNodes) {
			if (visNodeTaskInstance.getInstance().equals(taskInstance)) {
				return visNodeTaskInstance;
			}
		}
		return null;
	}
	
	public boolean isLeaf(VisNode node) {
		return !node.hasChildren();
	}
	
	public List<VisNode> getChildren(VisNode node) {
		return node.getChildren();
	}

	/**
	 * Assumes v has at least one child; isLeaf can be checked first.
	 */
	public VisNode getFirstChild(VisNode v) {
		return v.getChildren().get(0);
	}
	
	/**
	 * True only when the second node has children and its child list contains the first node, so
	 * it tests direct parenthood only.
	 */
	public boolean isChildOfParent(VisNode ancestor, VisNode parentOfV) {
		return parentOfV.hasChildren() && parentOfV.getChildren().contains(ancestor);
	}
	
	public Iterable<VisNode> getChildrenReverse(VisNode v) {
	       return VisTree.<VisNode> iterableReverseList(v.getChildren());
    }

	public VisNode getLastChild(VisNode v) {
		return v.getChildren().get(v.getChildren().size()-1);
	}
	
	public VisNode getRoot() {
		return root;
	}
	
	public List<VisNodeTaskInstance> getAllTaskNodes() {
		return allTaskNodes;
	}
	
	public static VisTree fromInstance(ModelInstance modelInstance, AncestryInfo ai) throws Exception {
		VisNode root = VisNode.fromTaskInstance(null, modelInstance.getRootTaskInstance(), ai);
		return new VisTree(root);
	}

	public static VisTree fromSynTree(SynTree synTree, AncestryInfo ai) {
		VisNode root = VisNode.fromSynNode(null, synTree.getRoot(), ai);
		return new VisTree(root);
	}
	
	/**
	 * Copies the node structure from the root with a null parent, and the new tree recomputes its
	 * own task-node cache.
	 */
	public VisTree deepCopy() {
		VisNode rootCopy = root.deepCopy(null);
		return new VisTree(rootCopy);
	}

}
