/*
 * Draws each vertex's shape and then its icon near the left inside edge of the shape, rather than
 * centred on the vertex.
 */
package swt.taskmodel.gui.visualization;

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

public class MyRenderer  extends BasicVertexRenderer<VisNode,String>
{
    /**
     * {@inheritDoc}
     */
    public void paintIconForVertex(RenderContext<VisNode,String> rc, VisNode v, Layout<VisNode,String> layout)
    {
        GraphicsDecorator g = rc.getGraphicsContext();
        Point2D point = layout.transform(v);

        Transformer<VisNode,Icon> vertexIconFunction = rc.getVertexIconTransformer();
        // get the icon to be drawn on the vertex
        Icon icon = vertexIconFunction.transform(v);

        // Maps the layout position through the layout-layer transform into the coordinates used
        // for drawing the shape and icon.
        point = rc.getMultiLayerTransformer().transform(Layer.LAYOUT, point);

        float x = (float) point.getX();
        float y = (float) point.getY();

        // create a transform that translates to the location of
        // the vertex to be rendered
        AffineTransform xform = AffineTransform.getTranslateInstance(x, y);
        // transform the vertex shape with xtransform
        Transformer<VisNode,Shape> vertexShapeFunction = rc.getVertexShapeTransformer();
        Shape s = xform.createTransformedShape(vertexShapeFunction.transform(v));

        paintShapeForVertex(rc, v, s);

        if(icon != null)
        {
            // The icon sits 3 pixels in from the shape's left edge, taking x as the shape's
            // centre, and is centred vertically plus 1. With x 100, y 50, shape width 40 and icon
            // height 16, xLoc is 83 and yLoc is 43.
            int xLoc = (int)(x - s.getBounds2D().getWidth() / 2.0 + 3);
            int yLoc = (int)(y - icon.getIconHeight() / 2 + 1);
            
            icon.paintIcon(rc.getScreenDevice(), g.getDelegate(), xLoc, yLoc);
        }
    }
}
