/*
 * Adapts a tree layout computed by BuchheimLayoutInt to JUNG's Layout interface for VisNode
 * vertices. Construction and setGraph rebuild the internal layout from the current tree, the shape
 * transformer and a Configuration with the root at the top. transform then returns the positions
 * that layout computed. Locking, resetting, initializers, per-vertex locations and size changes
 * have no effect, so positions come only from the computed layout.
 */
package swt.taskmodel.gui.visualization;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.Point2D;

import org.apache.commons.collections15.Transformer;

/**
 * Tree Layout algorithm proposed by Christoph Buchheim et al.
 */
class BuchheimLayout implements Layout<VisNode, String>
{
    private Graph<VisNode, String> graph;
    private Transformer<VisNode, Shape> transformer;
    private VisTree tree;
    private Configuration<VisNode> configuration;
    private BuchheimLayoutInt layoutInt;
    /**
     * This is only the default until initialize replaces it with the computed extent.
     */
    private Dimension size = new Dimension(600, 600);

    BuchheimLayout(Graph<VisNode, String> g, VisTree tree, Transformer<VisNode, Shape> transformer)
    {
        this.graph = g;
        this.transformer = transformer;
        this.tree = tree;
        configuration = new Configuration<VisNode>(Location.Top);
        initialize();
    }

    /**
     * Only stores the tree; positions stay those of the last initialize until it runs again.
     */
    public void setTree(VisTree tree)
    {
        this.tree = tree;
    }

    public VisTree getTree()
    {
        return tree;
    }
 
    public Point2D transform (VisNode node)
    {
        return layoutInt.getPosition(node);
    }

    public Dimension getSize()
    {
        return size;
    }

    public void initialize()
    {
        layoutInt = new BuchheimLayoutInt(tree, transformer, configuration);
        // Width is the bounds width minus the bounds x, so x -10 and width 300 gives 310; height
        // is derived the same way.
        int width = (int)(layoutInt.getBounds().getWidth() - layoutInt.getBounds().getX());
        int height = (int)(layoutInt.getBounds().getHeight() - layoutInt.getBounds().getY());
        size = new Dimension(width, height);
    }

    public void lock(VisNode v, boolean state)
    {
    }

    public boolean isLocked(VisNode v)
    {
        return false;
    }

    public void reset()
    {
    }

    public void setGraph(Graph<VisNode, String> graph)
    {
        this.graph = graph;
        initialize();
    }

    public Graph<VisNode, String> getGraph()
    {
        return this.graph;
    }

    public void setInitializer(Transformer<VisNode, Point2D> initializer)
    {
    }

    public void setLocation(VisNode v, Point2D location)
    {
    }

    public void setSize(Dimension d)
    {
    }
}
