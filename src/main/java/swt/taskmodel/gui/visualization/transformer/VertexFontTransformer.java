/*
 * Returns the same font, taken from the supplied FontMetrics, for every vertex regardless of the
 * node.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.Font;
import java.awt.FontMetrics;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.gui.visualization.VisNode;

public class VertexFontTransformer implements Transformer<VisNode, Font> {

	/**
	 * The font is read from these metrics on each call.
	 */
	private FontMetrics fontMetrics;

	public VertexFontTransformer(FontMetrics fontMetrics) {
		this.fontMetrics = fontMetrics;
	}

	@Override
	public Font transform(VisNode node) {
		return fontMetrics.getFont();
	}
}
