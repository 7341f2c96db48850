/*
 * Picks the outline colour of vertices. Lightweight operator nodes are transparent. Role tasks get
 * a binding or normal stroke colour, and everything else is grey.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.Color;
import java.awt.Paint;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.common.model.TaskRole;
import swt.taskmodel.gui.stuff.Config;
import swt.taskmodel.gui.stuff.GraphHelper;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexDrawPaintTransformer implements Transformer<VisNode, Paint> {

	@Override
	public Paint transform(VisNode n) {
		if (GraphHelper.isLightweightOpNode(n)) {
			return new Color(0, 0, 0, 0);
		}
		if (n instanceof VisNodeTaskInstance) {
			VisNodeTaskInstance tiNode = (VisNodeTaskInstance) n;
			if (tiNode.getInstance().getTask() instanceof TaskRole) {
				TaskRole roleTask = (TaskRole) tiNode.getInstance().getTask();
				// A role with binding requests gets the binding colour, unless the role is
				// iterative, in which case only its iteration instances get it.
				boolean bindingStroke = roleTask.hasBindingRequests()
						&& (!roleTask.isInstIterative() || tiNode.getInstance().isIterationInstance());
				return bindingStroke ? Config.COL_NODE_STROKE_BINDING : Config.COL_NODE_STROKE_NORMAL;
			}
		}
		return Color.GRAY;
	}

}
