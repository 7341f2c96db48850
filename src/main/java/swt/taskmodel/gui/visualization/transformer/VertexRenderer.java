/*
 * Paints each vertex by translating its shape to the layout position and filling and stroking it
 * through the base renderer. The icon from the context's icon transformer is then drawn near the
 * shape's left edge.
 */
package swt.taskmodel.gui.visualization.transformer;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.BasicVertexRenderer;
import edu.uci.ics.jung.visualization.transform.shape.GraphicsDecorator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.Icon;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.gui.visualization.VisNode;

public class VertexRenderer extends BasicVertexRenderer<VisNode,String> {

	@Override
	public void paintIconForVertex(RenderContext<VisNode,String> rc, VisNode node, Layout<VisNode,String> layout) {
		Point2D point = layout.transform(node);
        // Maps the layout coordinate into the layout layer of the view, so the vertex follows any
        // pan or zoom applied to that layer.
        point = rc.getMultiLayerTransformer().transform(Layer.LAYOUT, point);
 
        float x = (float) point.getX();
        float y = (float) point.getY();
 
        GraphicsDecorator g = rc.getGraphicsContext();
        Transformer<VisNode, Icon> vertexIconFunction = rc.getVertexIconTransformer();
 
        // get the icon.
        Icon icon = vertexIconFunction.transform(node);

        // Shapes from VertexShapeTansformer are centred on the origin, so translating by (x, y)
        // centres the vertex on its position.
        Shape s = AffineTransform.getTranslateInstance(x, y).createTransformedShape(rc.getVertexShapeTransformer().transform(node));
        
        // The shape is painted before the icon so the icon stays on top.
        paintShapeForVertex(rc, node, s);
        
        // Non-task nodes get a null icon from VertexIconTransformer and show only their shape.
        if (icon != null) {
            // Left-aligns the icon 3 pixels inside the shape: x = 100 and width 80 give xLoc = 100
            // - 40 + 3 = 63; the icon is centred vertically with a 1-pixel downward nudge.
            int xLoc = (int) (x-s.getBounds2D().getWidth()/2.0+3);
            int yLoc = (int) (y-icon.getIconHeight()/2+1);
            icon.paintIcon(rc.getScreenDevice(), g.getDelegate(), xLoc, yLoc);
        }

	}
}
