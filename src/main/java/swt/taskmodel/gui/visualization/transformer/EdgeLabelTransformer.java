/*
 * Gives every edge an empty label.
 */
package swt.taskmodel.gui.visualization.transformer;

import org.apache.commons.collections15.Transformer;

public class EdgeLabelTransformer implements Transformer<String, String> {

	@Override
	public String transform(String edge) {
		return "";
	}

}
