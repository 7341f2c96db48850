/*
 * Shows the source of the role or team XSD, picked by a flag fixed at construction, in a read-only
 * XML-highlighted text area inside an information dialog. The schema stream from MyValidator is
 * read into one string and wrapped in a scroll pane sized to half the screen.
 */
package swt.taskmodel.gui.actions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.InputStream;
import java.util.Scanner;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import swt.taskmodel.gui.filehandler.MyValidator;
import swt.taskmodel.gui.stuff.Icons;

public class ShowSchemaAction extends AbstractAction {

	private static final long serialVersionUID = 8329383447030004392L;
	private Component parent;
	private boolean roleMode = false;

	public ShowSchemaAction(Component parent, boolean roleMode) {
		super("Show " + (roleMode ? "role" : "team") + " schema source");
		this.putValue(Action.LARGE_ICON_KEY, Icons.VALIDATION_DOCUMENT_LARGE);
		this.putValue(Action.SMALL_ICON, Icons.VALIDATION_DOCUMENT_SMALL);
		this.putValue(Action.SHORT_DESCRIPTION, "Show " + (roleMode ? "role" : "team") + " schema source");
		this.parent = parent;
		this.roleMode = roleMode;

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// get the schema source
		InputStream schemaStream = MyValidator.getSchemaStream(roleMode ? "role.xsd" : "team.xsd");

		String schemaText = streamToString(schemaStream);

		RSyntaxTextArea rsta = new RSyntaxTextArea(schemaText);
		// make the surrounding option pane dialog resizable
		rsta.addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				Window window = SwingUtilities.getWindowAncestor(rsta);
				if (window instanceof Dialog) {
					Dialog dialog = (Dialog) window;
					if (!dialog.isResizable()) {
						dialog.setResizable(true);
					}
				}
			}
		});
		rsta.setSyntaxEditingStyle("text/xml");
		rsta.setCodeFoldingEnabled(true);
		rsta.setEditable(false);
		// Caret at 0 makes the view open at the top of the schema.
		rsta.setCaretPosition(0);
		RTextScrollPane sp = new RTextScrollPane(rsta);
		Dimension scr_size = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1920x1080 screen gives a 960x540 scroll pane.
		sp.setPreferredSize(new Dimension(scr_size.width / 2, scr_size.height / 2));
		JOptionPane.showMessageDialog(parent, sp, "Source of " + (roleMode ? "role" : "team") + " schema",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private String streamToString(InputStream stream) {
		try (Scanner scanner = new Scanner(stream)) {
			// The \A delimiter matches only at input start, so the first token is the whole
			// stream; an empty stream has no token and yields "".
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
