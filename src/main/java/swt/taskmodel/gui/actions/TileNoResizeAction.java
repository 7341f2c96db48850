package swt.taskmodel.gui.actions;

import javax.swing.JDesktopPane;

import swt.taskmodel.gui.stuff.Icons;

/**
 * Places the open, non-iconified internal frames in a grid over the desktop without changing
 * their sizes.
 */
public class TileNoResizeAction extends TileAction {

	private static final long serialVersionUID = -4242518035712480611L;

	public TileNoResizeAction(JDesktopPane desktop) {
		super(desktop, "Tile (no resize)", Icons.TILE_NORESIZE, "Tile all windows without resizing them", false);
	}
}
