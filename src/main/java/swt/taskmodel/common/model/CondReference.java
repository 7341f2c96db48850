package swt.taskmodel.common.model;

/**
 * Reference instance for preconditions to locate the task/role reference.
 *
 */
public abstract class CondReference {
	// referenceType varName anchor anchorVar or
	// referenceType role varName
}
