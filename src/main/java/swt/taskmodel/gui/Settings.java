/*
 * Compile-time switches that turn two kinds of tooltips on; both true.
 */
package swt.taskmodel.gui;

public class Settings {
	public static final boolean SHOW_TASK_TOOLTIPS = true;
	
	public static final boolean SHOW_TEMPOP_TOOLTIPS = true;
}
