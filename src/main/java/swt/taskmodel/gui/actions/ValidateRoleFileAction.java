/*
 * Lets the user pick an XML file and validates it as a role model through MyValidator, starting
 * the chooser in the working directory from Tools. Success is reported with a shortened canonical
 * path; failures go to one of three dialogs depending on the exception type. Cancelling the
 * chooser does nothing.
 */
package swt.taskmodel.gui.actions;

import io.github.bonigarcia.dualsub.gui.CustomErrorDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.xerces.xni.parser.XMLParseException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import swt.taskmodel.gui.filehandler.MyValidator;
import swt.taskmodel.gui.stuff.FileUtils;
import swt.taskmodel.gui.stuff.Icons;
import swt.taskmodel.gui.stuff.Tools;

public class ValidateRoleFileAction extends AbstractAction {

	private static final long serialVersionUID = 1143050573573931860L;
	private Component parent;

	public ValidateRoleFileAction(Component parent) {
		super("Validate role file ...");
		this.putValue(Action.LARGE_ICON_KEY, Icons.VALIDATION_VALID_DOCUMENT_LARGE);
		this.putValue(Action.SMALL_ICON, Icons.VALIDATION_VALID_DOCUMENT_SMALL);
		this.putValue(Action.SHORT_DESCRIPTION, "Validate role model file.");
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// do validation wrapped in try to catch xml parse exceptions
		JFileChooser fch = new JFileChooser();
		FileNameExtensionFilter xmlFilter = new FileNameExtensionFilter("Role model (*.xml)", "xml");
		fch.addChoosableFileFilter(xmlFilter);
		// start in working dir
		File workDirectory = Tools.getWorkingDir();
		fch.setCurrentDirectory(workDirectory);
		if (fch.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			try {
				MyValidator.validateRole(fch.getSelectedFile());
				// getCanonicalPath can throw IOException, which lands in the final catch as a load
				// error even though validation passed.
				JOptionPane.showMessageDialog(parent,
						"Your file " + FileUtils.pathShortener(fch.getSelectedFile().getCanonicalPath())
								+ " validated successfully.",
						"Validation success", JOptionPane.INFORMATION_MESSAGE, Icons.VALIDATION_VALID_DOCUMENT_LARGE);
			} catch (SAXParseException spe) {
				// SAXParseException extends SAXException, so this handler must stay before the
				// SAXException one or the code would not compile.
				Tools.showSaxParseException(parent, spe);
			} catch (SAXException se) {
				// A SAXException can wrap a Xerces XMLParseException; that case gets the dedicated
				// parse dialog, while any other wrapped cause, or none, goes to the generic
				// validation error.
				Exception innerEx = se.getException();
				if (innerEx instanceof XMLParseException) {
					Tools.showXmlParseException(parent, (XMLParseException) innerEx);
				} else {
					CustomErrorDialog.showDialog("Validation error",
							"Your model files could not be validated. Error was: " + se, se.getException());
				}
			} catch (Exception ex) {
				// Show error message (no SAXParseException!)
				CustomErrorDialog.showDialog("Load error",
						"Unfortunately, there was an error during loading your files. The details of this error might help to find the reason.",
						CustomErrorDialog.stackTraceToString(ex));
			}
		}
	}
}
