/*
 * Abstract base for what a condition refers to; it declares no members.
 */
package swt.taskmodel.common.model.preconditions;

public abstract class CondReference {
}
