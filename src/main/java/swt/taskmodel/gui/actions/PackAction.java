/*
 * Action labelled "Fit size" that packs one internal frame, fixed at construction, so it shrinks
 * or grows to its contents' preferred size.
 */
package swt.taskmodel.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class PackAction extends AbstractAction {

	private static final long serialVersionUID = 4920514775297392268L;
	private JInternalFrame frame;

	public PackAction(JInternalFrame frame) {
		super("Fit size");
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.pack();
	}

}
