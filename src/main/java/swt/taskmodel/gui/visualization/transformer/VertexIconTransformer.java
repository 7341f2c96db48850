/*
 * Renders each task-instance vertex into an image icon. The state icon, overlaid with a stop icon
 * when there are start problems, sits at the left, followed by the node text. The icon is sized to
 * the shape from the shared shape transformer. When showIdsFunc returns true, the image is placed
 * in a taller canvas with the instance id at the top right. Non-task nodes get a null icon, which
 * VertexRenderer skips.
 */
package swt.taskmodel.gui.visualization.transformer;

import edu.uci.ics.jung.visualization.decorators.DefaultVertexIconTransformer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.gui.stuff.Config;
import swt.taskmodel.gui.stuff.Icons;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexIconTransformer extends DefaultVertexIconTransformer<VisNode> {

	private Transformer<VisNode, Shape> vertexShapeTransformer;
	private FontMetrics fontMetrics;
	/**
	 * Queried on every transform call, so toggling it changes the next repaint without a new
	 * transformer.
	 */
	private BooleanSupplier showIdsFunc;

	public VertexIconTransformer(Transformer<VisNode, Shape> vertexShapeTansformer, FontMetrics fontMetrics,
			BooleanSupplier showIdsFunc) {
		super();
		this.vertexShapeTransformer = vertexShapeTansformer;
		this.fontMetrics = fontMetrics;
		this.showIdsFunc = showIdsFunc;
	}

	@Override
	public Icon transform(VisNode node) {
		Icon resultIcon = null;

		if (node instanceof VisNodeTaskInstance) {
			VisNodeTaskInstance tiNode = (VisNodeTaskInstance) node;

			// Looks up the state icon; the code assumes every state has an entry in the map.
			Icon overlay = Config.iconMap.get(tiNode.getState());

			// Composites the stop icon over the state icon on a transparent ARGB image sized to
			// the state icon, then uses the result as the overlay.
			if (tiNode.hasStartProblemsExceptInner()) {
				Icon probOverlay = Icons.START_PROB_STOP;
				BufferedImage image = new BufferedImage(overlay.getIconWidth(), overlay.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB);
				overlay.paintIcon(null, image.getGraphics(), 0, 0);
				probOverlay.paintIcon(null, image.getGraphics(), 0, 0);
				overlay = new ImageIcon(image);
			}

			// Matching the image to the vertex shape lets VertexRenderer place the icon inside the
			// painted shape.
			Shape shape = vertexShapeTransformer.transform(node);
			BufferedImage image = new BufferedImage(shape.getBounds().width, shape.getBounds().height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setFont(fontMetrics.getFont());
			g.setColor(Color.BLACK);

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			int centerY = shape.getBounds().height / 2;
			// Centres the overlay vertically: with shape height 22 and icon height 16, centerY is
			// 11 and the icon is drawn at y = 11 - 8 = 3.
			overlay.paintIcon(null, g, 0, centerY - overlay.getIconHeight() / 2);

			String text = node.toString();
			Rectangle2D rect = fontMetrics.getStringBounds(text, g);
			// Computes the text baseline. With height 22, text height 15 and ascent 12: (22 - 15)
			// / 2 + 12 - 1 = 14.
			int textY = (shape.getBounds().height - (int) rect.getHeight()) / 2 + fontMetrics.getAscent() - 1;
			// The text starts 4 pixels right of the overlay icon.
			g.drawString(text, overlay.getIconWidth() + 4, textY);

			if (this.showIdsFunc.getAsBoolean()) {
				// The id is drawn in a font 2 points smaller than the label font.
				Font idFont = fontMetrics.getFont().deriveFont(fontMetrics.getFont().getSize() - 2f);
				g.setFont(idFont);
				String taskid = "" + tiNode.getInstance().getId();
				Rectangle2D idRect = fontMetrics.getStringBounds(taskid, g);
				// The id text height is used as a margin above and below the label image.
				int padding = (int) idRect.getHeight();

				// The canvas grows by 7 plus twice the padding. With image height 22 and padding
				// 12, the canvas is 53 high and the label image is drawn at y = 26 - 11 = 15.
				BufferedImage imageBig = new BufferedImage(image.getWidth(), image.getHeight() + 7 + 2 * padding,
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = imageBig.createGraphics();
				g2.drawImage(image, 0, imageBig.getHeight() / 2 - image.getHeight() / 2, image.getWidth(),
						image.getHeight(), null);
				g2.setFont(idFont);
				g2.setColor(Color.GRAY.brighter());
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
						RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				int idTextY = ((int) idRect.getHeight()) + 1;
				// Right-aligns the id, with its baseline just below the top edge at text height +
				// 1.
				int idTextX = imageBig.getWidth() - (int) idRect.getWidth();

				g2.drawString(taskid, idTextX, idTextY);

				resultIcon = new ImageIcon(imageBig);
			} else {
				resultIcon = new ImageIcon(image);
			}
		}

		return resultIcon;
	}

}
