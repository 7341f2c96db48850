/*
 * Applies TileNoResizeAction, CascadeAction and TileAction in that order to one desktop that holds
 * three open frames and one iconified frame. After each action the test checks the frame bounds.
 * Each action is called with a null event.
 */
package swt.taskmodel.gui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tile, Tile (no resize) and Cascade arrange the open internal frames of the desktop.
 */
public class WindowActionsTest {

	/**
	 * 900 by 600, so each tile cell of 450 by 300 is half of each side.
	 */
	private JDesktopPane desktop = new JDesktopPane();
	private JInternalFrame[] frames = new JInternalFrame[4];

	@BeforeEach
	public void openFrames() throws Exception {
		desktop.setSize(900, 600);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new JInternalFrame("Frame " + i, true, true, true, true);
			frames[i].setBounds(100 + i, 100 + i, 200, 100);
			frames[i].setVisible(true);
			desktop.add(frames[i]);
		}
		// an iconified frame is left where it is
		frames[3].setIcon(true);
	}

	private void assertBounds(int frame, int x, int y, int width, int height) {
		assertEquals(new Rectangle(x, y, width, height), frames[frame].getBounds(), "frame " + frame);
	}

	@Test
	public void arrangeTheOpenFrames() throws Exception {
		// Recorded before any action and compared at the end, so no action may move the iconified
		// frame.
		Rectangle iconified = frames[3].getBounds();

		new TileNoResizeAction(desktop).actionPerformed(null);
		// Three frames on a 900 by 600 desktop give two columns and two rows, with cells at x 0
		// and 450 and y 0 and 300. The frames keep their 200 by 100 size.
		assertBounds(0, 0, 0, 200, 100);
		assertBounds(1, 450, 0, 200, 100);
		assertBounds(2, 0, 300, 200, 100);

		new CascadeAction(desktop).actionPerformed(null);
		// Steps of 30 put frame 2 at the origin and frame 0 at 60,60, so the stacking runs in
		// reverse index order.
		assertBounds(0, 60, 60, 200, 100);
		assertBounds(1, 30, 30, 200, 100);
		assertBounds(2, 0, 0, 200, 100);

		new TileAction(desktop).actionPerformed(null);
		// Same cells as before, but each frame is resized to fill its 450 by 300 cell.
		assertBounds(0, 0, 0, 450, 300);
		assertBounds(1, 450, 0, 450, 300);
		assertBounds(2, 0, 300, 450, 300);
		assertEquals(iconified, frames[3].getBounds());
	}
}
