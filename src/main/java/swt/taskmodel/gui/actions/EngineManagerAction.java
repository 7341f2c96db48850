/*
 * Swing action that opens the engine dialog for the main frame; the main frame builds two
 * instances, one for the File menu and one for the toolbar, both with the same label, icons and
 * Ctrl+M shortcut.
 */
package swt.taskmodel.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import swt.taskmodel.gui.EngineDialog;
import swt.taskmodel.gui.TMGUI;
import swt.taskmodel.gui.stuff.Icons;

public class EngineManagerAction extends AbstractAction {

	private static final long serialVersionUID = -953374068043156192L;
	private TMGUI parent;

	public EngineManagerAction(TMGUI parent) {
		super("Manage engine ...");
		this.putValue(Action.LARGE_ICON_KEY, Icons.ENGINE_LARGE);
		this.putValue(Action.SMALL_ICON, Icons.ENGINE_SMALL);
		this.putValue(Action.SHORT_DESCRIPTION, "Load and instantiate models");
		this.putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// show engine dialog
		EngineDialog dlg = EngineDialog.getInstance(parent);
		dlg.setVisible(true);
	}
}
