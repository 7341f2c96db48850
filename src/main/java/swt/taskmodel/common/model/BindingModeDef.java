package swt.taskmodel.common.model;

/**
 * Binding modes for iterative instance tasks.
 */
public class BindingModeDef {
}
