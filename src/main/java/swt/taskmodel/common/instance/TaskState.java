/*
 * Enumerates the states a task can be in, and tests whether a state is among several given ones.
 */
package swt.taskmodel.common.instance;

public enum TaskState{
	DISABLED, ENABLED, RUNNING, SKIPPED, SUSPENDED, COMPLETED, ABORTED;
	/**
	 * Compares by identity against each argument in turn, so it returns false when no states are
	 * passed.
	 */
	public boolean isOneOf(TaskState... states) {
		for(TaskState taskState : states) {
			if(this==taskState)return true;
		}
		return false;
	}
}
