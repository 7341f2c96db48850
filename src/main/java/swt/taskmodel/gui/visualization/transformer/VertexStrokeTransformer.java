/*
 * Chooses vertex outline strokes. Lightweight operator nodes get a zero-width stroke, and task
 * instances listed in the collapsed list get a dashed stroke. All other nodes get a 1-pixel solid
 * stroke.
 */
package swt.taskmodel.gui.visualization.transformer;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.List;

import org.apache.commons.collections15.Transformer;

import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.gui.stuff.GraphHelper;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

public class VertexStrokeTransformer implements Transformer<VisNode, Stroke> {

	private static Stroke STROKE_NONE = new BasicStroke(0f);
	private static Stroke STROKE_NORMAL = new BasicStroke(1f);
	/**
	 * A single-element dash array alternates 10 units drawn and 10 units skipped.
	 */
	private final static float dash1[] = { 10.0f };
	private static Stroke STROKE_COLLAPSED = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);

	
	/**
	 * Stored by reference, so changes the caller makes to this list show up on the next transform
	 * call; membership is tested with contains, which uses equals.
	 */
	private List<TaskInstance> collapsedInstances;
	
	public VertexStrokeTransformer(List<TaskInstance> collapsedInstances) {
		this.collapsedInstances = collapsedInstances;
	}
	
	@Override
	public Stroke transform(VisNode n) {
		if (GraphHelper.isLightweightOpNode(n)) {
			return STROKE_NONE;
		}
		if (n instanceof VisNodeTaskInstance) {
			VisNodeTaskInstance tiNode = (VisNodeTaskInstance) n;
			// Collapsed instances are marked by a dashed outline instead of a solid one.
			if (collapsedInstances.contains(tiNode.getInstance())) {
				return STROKE_COLLAPSED;
			}
		}
		return STROKE_NORMAL;
	}

}
