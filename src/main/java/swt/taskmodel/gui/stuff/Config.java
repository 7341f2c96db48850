/*
 * Holds shared colours for drawing graph nodes and a lookup from task states to the state icons
 * defined in Icons.
 */
package swt.taskmodel.gui.stuff;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import swt.taskmodel.common.instance.TaskState;

public class Config 
{
	// node backgrounds
	public static final Color colGreen0 = new Color(205, 234, 166);
	public static final Color colGreen1 = new Color(207, 218, 196);
	public static final Color colYellow0 = new Color(255, 217, 143);
	public static final Color colYellow1 = new Color(235, 229, 215);
	public static final Color colRed0 = new Color(255, 179, 181);
	public static final Color colRed1 = new Color(237, 213, 214);
	
	// node strokes
	public static final Color COL_NODE_STROKE_NORMAL = Color.GRAY;
	/**
	 * Colours are given as RGB components, each from 0 to 255.
	 */
	public static final Color COL_NODE_STROKE_BINDING = new Color(17, 156, 239);
	
	// other color
	public static final Color colBlink = new Color(179, 200, 255);
	
	// TaskState -> icon mapping
	public static Map<TaskState, Icon> iconMap;
	static
	{
		// Filling this map first loads Icons, whose static fields supply the values; a TaskState
		// without an entry here gets null from get.
		iconMap = new HashMap<TaskState, Icon>();
		iconMap.put(TaskState.ABORTED,		Icons.ABORTED);
		iconMap.put(TaskState.COMPLETED,	Icons.COMPLETED);
		iconMap.put(TaskState.DISABLED,		Icons.DISABLED);
		iconMap.put(TaskState.ENABLED,		Icons.ENABLED);
		iconMap.put(TaskState.RUNNING,		Icons.RUNNING);
		iconMap.put(TaskState.SKIPPED,		Icons.SKIPPED);
		iconMap.put(TaskState.SUSPENDED,	Icons.SUSPENDED);
	}
}
