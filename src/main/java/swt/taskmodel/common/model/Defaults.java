/*
 * Holds default values for task model settings as constants, each annotated with SettingsInfos
 * giving a description and the XML attribute name.
 */
package swt.taskmodel.common.model;

import swt.taskmodel.common.basics.SettingsInfos;

/**
 * Defines some default settings for taskmodels.
 */
public class Defaults {
	@SettingsInfos(description = "Minimum number of iterations.", xmlAttribute = "itmin")
	public static final int ITERATION_MIN = 0;
	@SettingsInfos(description = "Maximum number of iterations (-1 = unrestricted).", xmlAttribute = "itmax")
	public static final int ITERATION_MAX = -1;
	@SettingsInfos(description = "Minimum number of instance iterations.", xmlAttribute = "instmin")
	public static final int INST_ITERATION_MIN = 0;
	@SettingsInfos(description = "Maximum number of instance iterations (-1 = unrestricted).", xmlAttribute = "instmax")
	public static final int INST_ITERATION_MAX = -1;
	@SettingsInfos(description = "Reset binding for new (non-instance) iterations.", xmlAttribute = "bindAllIterations")
	public static final boolean BIND_ALL_ITERATIONS = false;
	/**
	 * TaskCoop.getBindingModeOfVar falls back to this mode when a variable has no binding mode of
	 * its own, including when no modes were defined at all.
	 */
	@SettingsInfos(description = "Binding mode for variables in instance iterative tasks.", xmlAttribute = "bindingDef")
	public static final BindingMode BINDING_MODE = BindingMode.SINGLE_INSTANCE;
	@SettingsInfos(description = "Prevent execution of shadowed variable bindings.", xmlAttribute = "n/a")
	public static final boolean PREVENT_SHADOWED_BINDING_HANDLING = true;

}
