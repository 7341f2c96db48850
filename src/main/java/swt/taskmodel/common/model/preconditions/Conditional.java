package swt.taskmodel.common.model.preconditions;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.instance.TaskState;

/**
 * A condition, possibly negated, that the named task reached through the reference is in the given
 * state.
 */
public abstract class Conditional extends ClassWithId {
	private Boolean negate;
	private CondReference condRef;
	private String conTaskname;
	private TaskState conState;

	public Conditional(Boolean negate, CondReference condRef, String taskname, TaskState conState) {
		this.negate = negate;
		this.condRef = condRef;
		this.conTaskname = taskname;
		this.conState = conState;
	}

	public Boolean isNegate() {
		return negate;
	}

	public CondReference getCondReference() {
		return condRef;
	}

	public String getTaskname() {
		return conTaskname;
	}

	public TaskState getTaskState() {
		return conState;
	}

	/**
	 * Returns true if getCondReference() is an instance of the specified class.
	 * 
	 * @param c
	 *            Class to check condition type against
	 * @return true if instance of the specified class
	 */
	public boolean condTypeEquals(Class<? extends CondReference> c) {
		return c.isInstance(getCondReference());
	}

	public String toString() {
		// Unboxes negate, so a null value throws; the output reads as NOT, reference, task name
		// and state, joined by dots.
		return (negate ? "NOT " : "") + condRef + "." + conTaskname + "." + conState;
	}
}
