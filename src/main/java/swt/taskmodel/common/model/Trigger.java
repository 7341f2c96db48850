/*
 * Links a source task, observed on a role's instances under a quantifier, to a target task named
 * by taskNameTarget, with a TriggerTime of start or end; toString appends ">" and the target name.
 */
package swt.taskmodel.common.model;

public class Trigger extends Conditional {
	public enum TriggerTime {
		start, end
	}

	private String taskNameTarget;

	private TriggerTime triggerTime;

	public Trigger(Role role, OCLQuantifier quantifier, String tasknameSource, String tasknameTarget,
			TriggerTime triggerTime) {
		super(role, quantifier, tasknameSource);
		this.taskNameTarget = tasknameTarget;
		this.triggerTime = triggerTime;
	}

	public String getTasknameTarget() {
		return taskNameTarget;
	}

	public TriggerTime getTriggerTime() {
		return triggerTime;
	}

	@Override
	public String toString() {
		return super.toString() + ">" + taskNameTarget;
	}
}
