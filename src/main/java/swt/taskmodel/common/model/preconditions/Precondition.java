/*
 * Concrete Conditional adding nothing; ModelParser builds one from each task's precondition
 * attribute.
 */
package swt.taskmodel.common.model.preconditions;

import swt.taskmodel.common.instance.TaskState;

public class Precondition extends Conditional {
	public Precondition(Boolean negate, CondReference condRef, String taskname, TaskState conState) {
		super(negate, condRef, taskname, conState);
	}
}
