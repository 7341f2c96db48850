/*
 * Builds one task node of a syntactic tree over task instances and relays its instance's state
 * changes. fromInstance turns an instance and its children into a SynTaskNode whose single child
 * is an operator tree: it groups the flat child/operator sequence by operator precedence and wraps
 * optional instances in an optional operator node. Each node becomes its instance's state listener
 * and enters the static instance-to-node map when constructed. onStateChanged pushes messages down
 * to the child or reports to the parent, and reports arriving from below become messages to this
 * node's instance.
 */
package swt.taskmodel.common.instance.syntactictree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.ITaskStateListener;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.model.TemporalOperator;

public class SynTaskNode extends SynNode implements ITaskStateListener {

    private TaskInstance instance;
    private SynNode child; // generic, can be either a task node or an operator node
    /**
     * Shared by all trees. Each new node registers itself here, so a later node for the same
     * instance replaces the earlier entry. A detached node removes its own entry.
     */
    private static Map<TaskInstance, SynTaskNode> instanceMapping = new HashMap<>();

    /**
     * Provides a mapping of TaskInstances to SynTaskNodes.
     */
    public static SynTaskNode synNodeForTaskInstance(TaskInstance instance) {
        // Returns null for an instance that has no node, or whose node has been detached.
        return instanceMapping.get(instance);
    }

    /**
     * Registration is a side effect of construction, so every node built by fromInstance listens
     * to its instance before its own child is built.
     */
    protected SynTaskNode(SynNode parent, TaskInstance instance) {
        super(parent);
        this.instance = instance;
        instance.addStateListener(this);
        instanceMapping.put(instance, this);
    }

    public SynNode getChild() {
        return this.child;
    }

    private void setChild(SynNode child) {
        this.child = child;
    }

    /**
     * For an optional instance whose parent is not already an optional operator, the result is a
     * wrapping optional node; the recursive call then sees that operator as parent and builds the
     * task node, so the wrapping happens only once.
     */
    public static SynNode fromInstance(SynNode parent, TaskInstance instance) {
        if (instance.isOptional()) {
            // handle eventually unary operator: optional
            // Check parent, if optional op in parent then skip
        	TemporalOperator parentOp = null;
        	// A null parent or a task-node parent leaves parentOp null, so the instance gets
        	// wrapped.
        	if(parent != null && !parent.isTask())
        		parentOp = ((SynOpNode)parent).tempOp;
            if (parentOp != TemporalOperator.OPTIONAL) {
            // if parent is not optional op, then make optional, otherwise ignore
                SynOpNode optNode = new SynOpNodeOptional(parent);
                optNode.putChildren(fromInstance(optNode, instance));
                return optNode;
            }
        }
        SynTaskNode result = new SynTaskNode(parent, instance);

        // if no children => done
        if (!instance.hasChildren())
            return result;

        // Children and operators alternate: operator i sits between child i and child i+1, so
        // children A, B, C with operators op0, op1 give A op0 B op1 C.
        List<SynNode> newKids = new ArrayList<>();
        for (int i = 0; i < instance.getChildren().size(); i++) {
            newKids.add(fromInstance(result, instance.getChildren().get(i)));
            if (i < instance.getOperators().size()) {
                TemporalOperator tempOp = instance.getOperators().get(i);
                newKids.add(SynOpNode.fromTempOp(result, tempOp));
            }
        }

        // find lowest operator (returns null if no more)
        TemporalOperator opToConsider = findNextLowestOp(newKids, -1);
        // loop while there are still operators left
        while (opToConsider != null) {
            // loop while there are still occurrences left
        	int indexOfOp = findNextOpOccurrence(newKids, opToConsider, 0);
            // Each pass replaces one run with a new operator node owning the operands and
            // reparents them from result: for A op B op C with a chained operator, indexOfOp is 1
            // and endIndexOfOp 3, A is taken, then the loop (i = 1, 3) drops each operator and
            // takes B and C, leaving only the new node.
            while (indexOfOp > -1) {
				int endIndexOfOp = findEndOpOccurrence(newKids, opToConsider, indexOfOp);
                SynOpNode newNode = SynOpNode.fromTempOp(result, opToConsider);
                newNode.putChildren(newKids.get(indexOfOp - 1));
                newKids.remove(indexOfOp - 1).parent = newNode;
                for (int i = indexOfOp; i <= endIndexOfOp + 1; i += 2) {
                    newKids.remove(indexOfOp - 1);
                  	newNode.putChildren(newKids.get(indexOfOp - 1));
                    newKids.remove(indexOfOp - 1).parent = newNode;
                }
                // The new node has children, so both searches skip it; this lets the search
                // restart at index 0 without finding it again.
                newKids.add(indexOfOp - 1, newNode);
    			indexOfOp = findNextOpOccurrence(newKids, opToConsider, 0);
            }
			// Lower operators are grouped first and so sit deeper, binding tighter; the next round
			// looks only at operators whose ordinal is above the one just finished.
			opToConsider = findNextLowestOp(newKids, opToConsider.ordinal());
        }
        // After all rounds one node is left: the operator tree's root, or the lone child when
        // there were no operators.
        result.setChild(newKids.get(0));
        return result;
    }

    /**
     * Find the lowest temporal operator in all binary operators in the given list of children.
     * @param lastOpOrdinal find the next lowest operator. If -1 just find the lowest.
     */
    private static TemporalOperator findNextLowestOp(List<SynNode> tis, int lastOpOrdinal) {
    	TemporalOperator result = null;
    	for (SynNode node : tis) {
    		if (!node.isOp() || node.hasChildren())
    			continue;
    		TemporalOperator current = ((SynOpNode) node).getOperator();
    		if (TemporalOperator.unaryOperators.contains(current))
    			continue;
    		// The ordinal check is nested, so a candidate at or below lastOpOrdinal is ignored
    		// even when it compares lower.
    		if (result == null || current.isLessThan(result)) {
    			if (lastOpOrdinal < current.ordinal())
    			result = current;
    		}
    	}
    	return result;
    }

    /**
     * Gets the end of a serial of operators.
     */
	private static int findEndOpOccurrence(List<SynNode> newKids, TemporalOperator opToConsider, int indexOfOp) {
		// Operators in binaryOperators never chain, so A op B op C is grouped one pair per pass;
		// any other operator extends over each following same operator.
		if (TemporalOperator.binaryOperators.contains(opToConsider))
			return indexOfOp;
		SynNode[] newKidsArray = newKids.toArray(new SynNode[newKids.size()]);
		int lastIndex = indexOfOp;
		// Steps by two because operators alternate with operands; from index 1 in A op B op C x D
		// it reaches 3 and stops before x at 5.
		while (lastIndex+2 < newKidsArray.length) {
			if (newKidsArray[lastIndex + 2].isOp()
					&& ((SynOpNode) newKidsArray[lastIndex+2]).tempOp.equals(opToConsider))
					lastIndex += 2;
				else
					break;
		}
		return lastIndex;
	}

    /**
     * Finds the next occurrence of the given operator in the given list of nodes.
     */
    private static int findNextOpOccurrence(List<SynNode> nodeList, TemporalOperator op, int start) {
        for (int i = start; i < nodeList.size(); i++) {
            SynNode node = nodeList.get(i);
            if (node.isOp() && !node.hasChildren() && ((SynOpNode)node).getOperator().equals(op))
                return i;
        }
        return -1;
    }

    public TaskInstance getTaskInstance() {
        return this.instance;
    }

    @Override
    public boolean handleMessage(TaskStateMessage message) throws Exception {
        // message is checked for correctness by the instance
        return this.instance.handleMessage(message);
    }


    /**
     * Downward states (abort, disable, skip, suspend) go to the child as messages; running and
     * completion go to the parent, and ENABLED goes both ways.
     */
    @Override
    public void onStateChanged(TaskInstance instance, TaskState oldState, TaskState newState) throws Exception {
        // sanity check
        if (instance != this.instance)
            throw new RuntimeException("This should not happen. I'm not responsible for task " + instance + " (Me="+ this + ")");
        // Is this a state change?
        if (oldState == newState)
            throw new RuntimeException("This should not happen. State ("+oldState+") hasn't changed.");

        switch (newState) {
            case ABORTED:
                if (this.child != null) {
                    this.child.handleMessage(TaskStateMessage.ABORT);
                }
                break;
            case COMPLETED:
            	// Only propagate in non-iterative mode
                boolean isIterative = this.getTaskInstance().getTask().isIterative();
                int itMax = this.getTaskInstance().getTask().getItMax();
                int currentIt = this.getTaskInstance().getCurrentIteration();
            	// A loop reports completion only on its last iteration: with itMax 3, completing
            	// at iteration 2 stays local and at iteration 3 reaches the parent.
            	if (!isIterative || currentIt == itMax) {
	                // propagate only if not a loop
            		if (this.parent != null)
	                	this.parent.propagateStateChangeUpwards(this, TaskState.COMPLETED);
            	}
                break;
            case DISABLED:
                if (this.child != null) {
                    this.child.handleMessage(TaskStateMessage.DISABLE);
                }
                break;
            case ENABLED:
                if (this.child != null) {
                    this.child.handleMessage(TaskStateMessage.ENABLE);
                }
                if (this.parent != null) {
                	this.parent.propagateStateChangeUpwards(this, TaskState.ENABLED);
                }
                break;
            case RUNNING:
                if (this.parent != null) {
                	this.parent.propagateStateChangeUpwards(this, TaskState.RUNNING);
                }
                break;
            case SKIPPED:
                if (this.child != null) {
                    this.child.handleMessage(TaskStateMessage.SKIP);
                }
                break;
            case SUSPENDED:
                if (this.child != null) {
                    this.child.handleMessage(TaskStateMessage.SUSPEND);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a child's report to a message for this node's instance: completion ends it, enabling
     * enables it with the extra true flag, running starts it; other states are dropped.
     */
    @Override
    protected void propagateStateChangeUpwards(SynNode node, TaskState newState) throws Exception {
        switch (newState) {
            case COMPLETED:
                this.instance.handleMessage(TaskStateMessage.END);
                break;
            case ENABLED:
                this.instance.handleMessage(TaskStateMessage.ENABLE, true);
                break;
            case RUNNING:
                this.instance.handleMessage(TaskStateMessage.START);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isActive() {
        if (this.instance.getState().isOneOf(TaskState.DISABLED,TaskState.ENABLED,TaskState.RUNNING)) {
            return true;
        }
        if (child != null)
            return child.isActive();
        return false;
    }

    @Override
    public boolean isNecessary() {
        // An optional node counts as necessary only while its instance is running or suspended.
        return isActive() && (!isOptional() || this.getTaskInstance().getState().isOneOf(TaskState.RUNNING, TaskState.SUSPENDED));
    }

    @Override
    public boolean isOptional() {
        if (this.instance.isOptional()) {
            return true;
        }
        if (child != null)
            return child.isOptional();
        return false;
    }

    @Override
    public String toString() {
        return instance.getName();
    }

    @Override
    public void detachListenersFromInstances() {
        instance.removeStateListener(this);
        // The two-argument remove deletes the entry only while it points at this node, so
        // detaching an older node keeps a newer node registered for the same instance.
        instanceMapping.remove(instance, this);
        if(this.child!=null) {
        	this.child.detachListenersFromInstances();
        }
    }

    @Override
    public boolean hasChildren() {
        return this.child != null;
    }

    @Override
    public List<SynNode> getChildren() {
        List<SynNode> result = new ArrayList<>();
        // Adds the child even when null, giving a one-element list holding null; check hasChildren
        // before iterating, as SynTree does.
        result.add(this.child);
        return result;
    }

    @Override
    public boolean isRunning() {
        return getTaskInstance().getState().equals(TaskState.RUNNING);
    }
}
