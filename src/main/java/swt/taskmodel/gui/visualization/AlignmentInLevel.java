/*
 * Options for placing nodes within a level; Configuration always returns Center.
 */
package swt.taskmodel.gui.visualization;

public enum AlignmentInLevel { Center, TowardsRoot }
