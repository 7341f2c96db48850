package swt.taskmodel.gui.stuff;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.util.List;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeOperator;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class GraphHelper
{
	/**
	 * Returns whether the node is a VisNodeOperator without children.
	 * @param node VisNode
	 * @return boolean
	 */
	public static boolean isLightweightOpNode(VisNode node)
	{
		return node instanceof VisNodeOperator && !node.hasChildren();
	}
	public static void addJUNGVertex(VisualizationViewer<VisNode, String> vv, Graph<VisNode,String> g, VisNode visNode, boolean doPick, List<TaskInstance> collapsedInstances)
	{
		// add node itself
		g.addVertex(visNode);
		// The vertex and all edges added below get the same picked state.
		vv.getRenderContext().getPickedVertexState().pick(visNode, doPick);
		// go down the JUNG tree recursively. children of collapsed instances are skipped
		boolean doAddChilds = visNode instanceof VisNodeOperator || !collapsedInstances.contains(((VisNodeTaskInstance)visNode).getInstance());
		if(doAddChilds && visNode.hasChildren())
		{
			for(VisNode child : visNode.getChildren()) 
			{
				addJUNGVertex(vv, g, child, doPick, collapsedInstances);
				// The edge id is built from both hash codes, with an "X" prefix for a childless
				// operator child. Example: parent 12 and lightweight child 34 give "X12-34".
				String s = isLightweightOpNode(child) ? "X" : "";
				s += visNode.hashCode() + "-" + child.hashCode();
				g.addEdge(s, visNode, child);
				vv.getRenderContext().getPickedEdgeState().pick(s, doPick);
			}
		}
	}
}
