/*
 * Supplies vertex labels from toString, but blanks them for task-instance nodes because
 * VertexIconTransformer already draws their text inside the icon.
 */
package swt.taskmodel.gui.visualization.transformer;

import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;

import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexLabelTransformer extends ToStringLabeller<VisNode> {

	@Override
	public String transform(VisNode v) {
		// The superclass computes the toString label, and task-instance nodes then discard it.
		String result = super.transform(v);
		if (v instanceof VisNodeTaskInstance) {
			result = "";
		}
		return result;
	}
}
