/*
 * Sizes each vertex as a rectangle centred on the origin. The width comes from the node text, and
 * the height comes from the font height.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Shape;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexShapeTansformer implements Transformer<VisNode, Shape> {

	private FontMetrics fontMetrics;

	public VertexShapeTansformer(FontMetrics fontMetrics) {
		this.fontMetrics = fontMetrics;
	}

	@Override
	public Shape transform(VisNode node) {
		// Three leading spaces add margin, and task-instance nodes get 20 more pixels for the
		// state icon. A 40-pixel string becomes 60, giving x from -30 to 30.
		int width = fontMetrics.stringWidth("   " + node.toString());
		if (node instanceof VisNodeTaskInstance) {
			width += 20;
		}
		// Font height plus 5 leaves vertical room around one line of text.
		int height = fontMetrics.getHeight() + 5;
		return new Rectangle(-width / 2, -height / 2, width, height);
	}

}
