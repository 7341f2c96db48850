/*
 * Colours edges by their string id: ids starting with "X" are drawn transparent and all others
 * grey.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.Color;
import java.awt.Paint;

import org.apache.commons.collections15.Transformer;

public class EdgeDrawPaintTransformer implements Transformer<String, Paint> {

	@Override
	public Paint transform(String edge) {
		return edge.startsWith("X") ? new Color(0, 0, 0, 0) : Color.GRAY;
	}

}
