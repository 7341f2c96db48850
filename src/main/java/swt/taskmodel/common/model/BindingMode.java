package swt.taskmodel.common.model;

/**
 * Modes for variable binding in instance coop-models.
 */
public enum BindingMode {
	/**
	 * Bind variable to 1 instance. If instanciated, no more binding requests are
	 * issued.
	 */
	SINGLE_INSTANCE,
	/**
	 * Bind variable to instances that may still be available.
	 */
	POSSIBLE_INSTANCES,
	/**
	 * Bind variable to instances currently in running state.
	 */
	RUNNING_INSTANCES,
	/**
	 * Bind variable to all available instances.
	 */
	ALL_INSTANCES;

	/**
	 * Case-insensitive, but names are written without underscores: "singleInstance" maps to
	 * SINGLE_INSTANCE, while "SINGLE_INSTANCE" throws.
	 */
	public static BindingMode fromString(String bindingMode) {
		switch (bindingMode.toUpperCase()) {
		case "SINGLEINSTANCE":
			return SINGLE_INSTANCE;
		case "POSSIBLEINSTANCES":
			return POSSIBLE_INSTANCES;
		case "RUNNINGINSTANCES":
			return RUNNING_INSTANCES;
		case "ALLINSTANCES":
			return ALL_INSTANCES;
		default:
			throw new RuntimeException("Unknown binding mode: " + bindingMode);
		}
	}
}
