package swt.taskmodel.gui.visualization;

/**
 * Enumeration with three locations the root can be at a level.
 */
 public enum Location { Top, Bottom, Right }
