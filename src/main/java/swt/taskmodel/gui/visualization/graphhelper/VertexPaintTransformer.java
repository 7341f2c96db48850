/*
 * Chooses the fill colour of each graph vertex. Operator nodes get transparent or white fill.
 * Every other node is cast to VisNodeTaskInstance and coloured by its blink flag first and then by
 * its state.
 */
package swt.taskmodel.gui.visualization.graphhelper;

import java.awt.Color;
import java.awt.Paint;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.gui.stuff.Config;
import swt.taskmodel.gui.stuff.GraphHelper;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeOperator;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexPaintTransformer implements Transformer<VisNode, Paint> {

	@Override
	public Paint transform(VisNode ti) {
		if (ti instanceof VisNodeOperator) {
			// Lightweight operator nodes are made fully invisible with zero alpha; other operator
			// nodes are white.
			return GraphHelper.isLightweightOpNode(ti) ? new Color(0, 0, 0, 0) : Color.WHITE;
		}
		// Any node that is not a VisNodeOperator must be a VisNodeTaskInstance, or this cast
		// throws ClassCastException.
		VisNodeTaskInstance tiNode = (VisNodeTaskInstance) ti;
		// The blink colour overrides the state colour.
		if (tiNode.blinkFlag) {
			return Config.colBlink;
		}
		// Instances with children get the "1" variant of the state colour and leaves get the "0"
		// variant; states with no case fall back to light grey.
		switch (tiNode.getState()) {
		case ENABLED:
			return tiNode.getInstance().hasChildren() ? Config.colYellow1 : Config.colYellow0;
		case DISABLED:
			return tiNode.getInstance().hasChildren() ? Config.colRed1 : Config.colRed0;
		case RUNNING:
			return tiNode.getInstance().hasChildren() ? Config.colGreen1 : Config.colGreen0;
		case COMPLETED:
			return Color.WHITE;
		default:
			return Color.LIGHT_GRAY;
		}
	}

}
