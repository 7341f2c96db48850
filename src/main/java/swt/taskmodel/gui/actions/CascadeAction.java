package swt.taskmodel.gui.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import swt.taskmodel.gui.stuff.Icons;

/**
 * Stacks the open, non-iconified internal frames diagonally, each offset from the one before, and
 * keeps their sizes.
 */
public class CascadeAction extends AbstractAction {

	private static final long serialVersionUID = -1390530232867313066L;
	private static final int OFFSET = 30;
	private JDesktopPane desktop;

	public CascadeAction(JDesktopPane desktop) {
		super("Cascade");
		this.putValue(Action.SMALL_ICON, Icons.CASCADE);
		this.putValue(Action.SHORT_DESCRIPTION, "Cascade all windows");
		this.desktop = desktop;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<JInternalFrame> frames = TileAction.openFrames(desktop);
		// The back-most frame starts at the top left, so the front-most one ends on top of the
		// stack.
		for (int i = 0; i < frames.size(); i++) {
			int offset = (frames.size() - 1 - i) * OFFSET;
			frames.get(i).setLocation(offset, offset);
		}
	}
}
