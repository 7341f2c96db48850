/*
 * Messages a task instance can receive; isOneOf tests membership.
 */
package swt.taskmodel.common.instance.infrastructure;

public enum TaskStateMessage
{	
	ENABLE,
	DISABLE,
	START,
	END,
	SKIP,
	SUSPEND,
	RESUME,
	ABORT,
	RESET;
	
	/**
	 * Compares by identity; with no arguments it returns false.
	 */
	public boolean isOneOf(TaskStateMessage ...stack)
	{
		for(TaskStateMessage taskState : stack)
		{
			if(this == taskState)
				return true;
		}
		return false;
	}
}
