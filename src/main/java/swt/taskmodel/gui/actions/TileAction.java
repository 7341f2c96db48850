package swt.taskmodel.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import swt.taskmodel.gui.stuff.Icons;

/**
 * Lays the open, non-iconified internal frames out in a grid that fills the desktop.
 */
public class TileAction extends AbstractAction {

	private static final long serialVersionUID = 2816379428950823301L;
	private JDesktopPane desktop;
	private boolean resize;

	public TileAction(JDesktopPane desktop) {
		this(desktop, "Tile", Icons.TILE, "Tile all windows", true);
	}

	/**
	 * With resize false the frames keep their sizes and are only moved to the grid cells.
	 */
	protected TileAction(JDesktopPane desktop, String name, Icon icon, String description, boolean resize) {
		super(name);
		this.putValue(Action.SMALL_ICON, icon);
		this.putValue(Action.SHORT_DESCRIPTION, description);
		this.desktop = desktop;
		this.resize = resize;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<JInternalFrame> frames = openFrames(desktop);
		if (frames.isEmpty()) {
			return;
		}
		// As many columns as rows, or one more: 3 frames give 2 columns and 2 rows.
		int columns = (int) Math.ceil(Math.sqrt(frames.size()));
		int rows = (frames.size() + columns - 1) / columns;
		int width = desktop.getWidth() / columns;
		int height = desktop.getHeight() / rows;
		for (int i = 0; i < frames.size(); i++) {
			int x = (i % columns) * width;
			int y = (i / columns) * height;
			if (resize) {
				frames.get(i).setBounds(x, y, width, height);
			} else {
				frames.get(i).setLocation(x, y);
			}
		}
	}

	/**
	 * Returns the visible, non-iconified frames of the desktop, front-most first.
	 */
	static List<JInternalFrame> openFrames(JDesktopPane desktop) {
		List<JInternalFrame> result = new ArrayList<JInternalFrame>();
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isVisible() && !frame.isIcon()) {
				result.add(frame);
			}
		}
		return result;
	}
}
