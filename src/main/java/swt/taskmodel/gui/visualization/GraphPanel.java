package swt.taskmodel.gui.visualization;

import edu.uci.ics.jung.algorithms.layout.StaticLayout;
import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.decorators.EdgeShape;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.gui.Settings;
import swt.taskmodel.gui.stuff.GraphHelper;
import swt.taskmodel.gui.visualization.graphhelper.VertexPaintTransformer;
import swt.taskmodel.gui.visualization.transformer.EdgeArrowPredicate;
import swt.taskmodel.gui.visualization.transformer.EdgeDrawPaintTransformer;
import swt.taskmodel.gui.visualization.transformer.EdgeLabelTransformer;
import swt.taskmodel.gui.visualization.transformer.EdgeStrokeTransformer;
import swt.taskmodel.gui.visualization.transformer.VertexDrawPaintTransformer;
import swt.taskmodel.gui.visualization.transformer.VertexFontTransformer;
import swt.taskmodel.gui.visualization.transformer.VertexIconTransformer;
import swt.taskmodel.gui.visualization.transformer.VertexLabelTransformer;
import swt.taskmodel.gui.visualization.transformer.VertexRenderer;
import swt.taskmodel.gui.visualization.transformer.VertexShapeTansformer;
import swt.taskmodel.gui.visualization.transformer.VertexStrokeTransformer;

/**
 * Shows a VisTree as a graph in a tree layout. Clicks go to a GraphPanelMouseAdapter; collapsed
 * task instances are drawn dashed and their subtrees are left out of graph and layout.
 */
public class GraphPanel extends JPanel
{
    private static final long serialVersionUID = -6393622167046413235L;

    /** Space around the laid-out tree, so the outer nodes are not cut off. */
    private static final int MARGIN = 10;

    /** Number of colour changes of a highlighted node, and the time between them. */
    private static final int BLINK_TOGGLES = 6;
    private static final int BLINK_DELAY = 250;

    private VisTree tree;
    /** The tree as shown: a copy of tree without the subtrees of collapsed instances. */
    private VisTree shownTree;
    private List<TaskInstance> collapsedInstances = new ArrayList<>();
    private Transformer<VisNode, Shape> shapeTransformer;
    private VisualizationViewer<VisNode, String> vv;
    private boolean showIds = false;
    BuchheimLayout layout;

    private GraphPanel(VisTree tree, ModelController controller)
    {
        super(new BorderLayout());
        this.tree = tree;
        FontMetrics fontMetrics = getFontMetrics(getFont());
        shapeTransformer = new VertexShapeTansformer(fontMetrics);
        vv = new VisualizationViewer<>(new StaticLayout<VisNode, String>(new DirectedSparseGraph<VisNode, String>()));
        vv.setBackground(Color.WHITE);
        vv.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.LAYOUT).setTranslate(MARGIN, MARGIN);

        RenderContext<VisNode, String> rc = vv.getRenderContext();
        rc.setVertexShapeTransformer(shapeTransformer);
        rc.setVertexIconTransformer(new VertexIconTransformer(shapeTransformer, fontMetrics, () -> showIds));
        rc.setVertexFontTransformer(new VertexFontTransformer(fontMetrics));
        rc.setVertexLabelTransformer(new VertexLabelTransformer());
        rc.setVertexFillPaintTransformer(new VertexPaintTransformer());
        rc.setVertexDrawPaintTransformer(new VertexDrawPaintTransformer());
        rc.setVertexStrokeTransformer(new VertexStrokeTransformer(collapsedInstances));
        rc.setEdgeShapeTransformer(new EdgeShape.Line<VisNode, String>());
        rc.setEdgeDrawPaintTransformer(new EdgeDrawPaintTransformer());
        rc.setEdgeStrokeTransformer(new EdgeStrokeTransformer());
        rc.setEdgeLabelTransformer(new EdgeLabelTransformer());
        rc.setEdgeArrowPredicate(new EdgeArrowPredicate());
        vv.getRenderer().setVertexRenderer(new VertexRenderer());
        vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);

        final ToolTipTransformer toolTips = new ToolTipTransformer();
        vv.setVertexToolTipTransformer(node ->
            (node instanceof VisNodeOperator ? Settings.SHOW_TEMPOP_TOOLTIPS : Settings.SHOW_TASK_TOOLTIPS) ? toolTips.transform(node) : null);

        vv.addMouseListener(new GraphPanelMouseAdapter(this, controller));
        add(vv, BorderLayout.CENTER);
        rebuild();
    }

    public static GraphPanel forTree(VisTree tree, ModelController controller, boolean isInteractive)
    {
        return new GraphPanel(tree, controller);
    }

    public VisualizationViewer<VisNode, String> getVV()
    {
        return vv;
    }

    /**
     * Builds the shown tree, its graph and its layout from tree and the collapsed instances, and
     * fits the preferred size to the layout.
     */
    private void rebuild()
    {
        VisTree copy = tree.deepCopy();
        for (VisNodeTaskInstance node : copy.getAllTaskNodes())
        {
            if (collapsedInstances.contains(node.getInstance())) node.children = null;
        }
        // A new tree collects the task nodes that are left.
        shownTree = new VisTree(copy.getRoot());
        Graph<VisNode, String> graph = new DirectedSparseGraph<>();
        GraphHelper.addJUNGVertex(vv, graph, shownTree.getRoot(), false, collapsedInstances);
        layout = new BuchheimLayout(graph, shownTree, shapeTransformer);
        vv.setGraphLayout(layout);
        Dimension size = layout.getSize();
        vv.setPreferredSize(new Dimension(size.width + 2 * MARGIN, size.height + 2 * MARGIN));
        revalidate();
        repaint();
    }

    public void setShowIds(boolean showIds)
    {
        this.showIds = showIds;
        repaint();
    }

    /**
     * Collapses the subtree of the instance, or expands it when it is collapsed.
     */
    public void toggleCollapse(TaskInstance instance)
    {
        if (!collapsedInstances.remove(instance)) collapsedInstances.add(instance);
        rebuild();
    }

    /**
     * Shows the given tree, built after the structure of the model instance changed.
     */
    public void updateStructure(ModelInstance modelInstance, TaskInstance instance, VisTree tree)
    {
        this.tree = tree;
        rebuild();
    }

    /**
     * Lets every task node check its start problems again.
     */
    public void changesSomewhere()
    {
        for (VisNodeTaskInstance node : shownTree.getAllTaskNodes())
        {
            node.changesSomewhere();
        }
        repaint();
    }

    /**
     * Lets the node of the instance blink for a moment.
     */
    public void highlightBindingTask(TaskInstance taskInstance)
    {
        final VisNodeTaskInstance node = shownTree.getNodeForTaskInstance(taskInstance);
        if (node == null) return;
        final Timer timer = new Timer(BLINK_DELAY, null);
        timer.addActionListener(new ActionListener()
        {
            private int toggles = 0;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                toggles++;
                node.blinkFlag = toggles < BLINK_TOGGLES && !node.blinkFlag;
                if (toggles >= BLINK_TOGGLES) timer.stop();
                vv.repaint();
            }
        });
        node.blinkFlag = true;
        vv.repaint();
        timer.start();
    }
}
