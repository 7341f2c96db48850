package swt.taskmodel.common.instance;

/**
 * Commands that can be sent to instances of tasks
 */
public enum TaskCommand {
	
	/**
	 * Start the execution of a task
	 */
	start,
	
	/**
	 * Continue the execution of a task
	 */
	run,
	
	/**
	 * Finish a task
	 */
	finish
	
}
