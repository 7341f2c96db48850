/*
 * Re-adds the help pane at the bottom of the main frame's content pane and disables itself; the
 * pane's Dismiss button removes it and re-enables this action, so the two alternate.
 */
package swt.taskmodel.gui.actions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import swt.taskmodel.gui.stuff.Icons;

public class ShowHelpAction extends AbstractAction {

	private static final long serialVersionUID = -6097691474936383354L;
	private Container parent;
	private Component helpPane;

	public ShowHelpAction(Container parent, Component helpPane) {
		super("Show help pane");
		this.putValue(SMALL_ICON, Icons.HELP);
		this.parent = parent;
		this.helpPane = helpPane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// add help pane at the bottom
		parent.add(helpPane, BorderLayout.PAGE_END);
		this.setEnabled(false);
		// Revalidating lays out the re-added pane at once.
		parent.revalidate();
	}

}
