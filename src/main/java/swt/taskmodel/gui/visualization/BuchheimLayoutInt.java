/*
 * Adapts the program's shape transformer and Configuration to the two interfaces the abego layout
 * expects, then reads the resulting node bounds back as centre points. Each width or height query
 * transforms the node again and takes the bounds of its shape, and each configuration query is
 * passed on to the given Configuration.
 */
package swt.taskmodel.gui.visualization;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.abego.treelayout.NodeExtentProvider;
import org.abego.treelayout.TreeLayout;
import org.apache.commons.collections15.Transformer;

/**
 * Buchheim tree layout of a VisTree, computed by the abego TreeLayout library. Node extents come
 * from the vertex shapes, gaps, alignment and root location from the Configuration.
 */
class BuchheimLayoutInt extends TreeLayout<VisNode>
{
    BuchheimLayoutInt(VisTree tree, final Transformer<VisNode, Shape> transformer, final Configuration<VisNode> configuration)
    {
        super(tree, new NodeExtentProvider<VisNode>()
        {
            public double getWidth(VisNode node)
            {
                return transformer.transform(node).getBounds2D().getWidth();
            }

            public double getHeight(VisNode node)
            {
                return transformer.transform(node).getBounds2D().getHeight();
            }
        }, new org.abego.treelayout.Configuration<VisNode>()
        {
            public org.abego.treelayout.Configuration.Location getRootLocation()
            {
                // The constant is looked up by name, so both Location enums must share their
                // constant names; a name that abego's enum lacks makes valueOf throw
                // IllegalArgumentException.
                return org.abego.treelayout.Configuration.Location.valueOf(configuration.getRootLocation().name());
            }

            public org.abego.treelayout.Configuration.AlignmentInLevel getAlignmentInLevel()
            {
                return org.abego.treelayout.Configuration.AlignmentInLevel.valueOf(configuration.getAlignmentInLevel().name());
            }

            public double getGapBetweenLevels(int nextLevel)
            {
                return configuration.getGapBetweenLevels(nextLevel);
            }

            public double getGapBetweenNodes(VisNode node1, VisNode node2)
            {
                return configuration.getGapBetweenNodes(node1, node2);
            }
        });
    }

    /**
     * The centre of the node; the bounds of all nodes start at (0,0).
     */
    Point2D getPosition(VisNode node)
    {
        // The node must belong to the laid-out tree. For bounds at (10, 20) sized 40 by 30, the
        // centre is (30, 35).
        Rectangle2D bounds = getNodeBounds().get(node);
        return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
    }
}
