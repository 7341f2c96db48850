package swt.taskmodel.common.model;

/**
 * Interface definition for TaskBuilders. Specific tasks should provide their
 * respective builders.
 *
 * @param <T> Specification of the Task to build.
 */
public interface TaskBuilder <T extends Task> {
	/**
	 * Creates a T with the given name; parent is null for a root task.
	 */
	public T createInstance (String name, T parent);
}
