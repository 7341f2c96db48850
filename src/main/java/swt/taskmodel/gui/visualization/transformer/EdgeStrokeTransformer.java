/*
 * Ids starting with "X" get a zero-width stroke, which pairs with the transparent paint; all other
 * edges get a 1-pixel stroke.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.apache.commons.collections15.Transformer;

public class EdgeStrokeTransformer implements Transformer<String, Stroke> {

	@Override
	public Stroke transform(String edge) {
		return edge.startsWith("X") ? new BasicStroke(0f) : new BasicStroke(1f);
	}

}
