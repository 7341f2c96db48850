/*
 * Tells the JUNG renderer whether to draw an arrow on an edge; it returns false for every edge, so
 * no arrows are drawn.
 */
package swt.taskmodel.gui.visualization.transformer;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;

import org.apache.commons.collections15.Predicate;

import swt.taskmodel.gui.visualization.VisNode;

public class EdgeArrowPredicate implements Predicate<Context<Graph<VisNode,String>,String>> {

	@Override
	public boolean evaluate(Context<Graph<VisNode, String>, String> context) {
		return false;
	}

}
