/*
 * Builds an HTML table of the static fields declared on Defaults, read by reflection, and shows it
 * in an information dialog over the given parent. Each row pairs a field's name and current value
 * with the description and XML attribute taken from its SettingsInfos annotation. The table is
 * rebuilt on every trigger, so it shows the values the fields hold at that moment.
 */
package swt.taskmodel.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import swt.taskmodel.common.basics.SettingsInfos;
import swt.taskmodel.common.model.Defaults;
import swt.taskmodel.gui.stuff.Icons;

/**
 * Creates a dialog with a table of default values.
 */
public class ShowDefaultsAction extends AbstractAction {

	private static final long serialVersionUID = -7277581880919691187L;
	private Component parent;

	public ShowDefaultsAction(Component parent) {
		super("Show default settings");
		this.putValue(SMALL_ICON, Icons.DEFAULTS_SMALL);
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// get the defaults from the annotated key-value pairs
		Field[] fields = Defaults.class.getDeclaredFields();
		String title = "Default model settings";
		String msg = "This table lists the defaults for some optional attributes as set in the interpreter engine."
				+ "<br>If available, the corresponding xml attribute for your model files is listed, too.<br><br>";
		String message = "<html><table><tr><td colspan='4'>" + msg
				+ "</td></tr><tr><td><b>Key</b></td><td><b>Value</b></td><td><b>Description</b></td><td><b>XML attribute</b></td></tr>";
		for (Field field : fields) {
			// Only static fields are listed, since they are read with a null instance; instance
			// fields are skipped.
			if (Modifier.isStatic(field.getModifiers())) {
				// Add key to message
				message += "<tr><td><code><b>" + field.getName() + "</b></code>";
				// get and add value
				String value = "";
				try {
					// A failing read, such as an inaccessible field or a null value, puts the
					// exception text in italics into the Value cell instead of aborting the table.
					value = "<code>" + field.get(null).toString() + "</code>";
				} catch (Exception ex) {
					value += "<i>" + ex + "</i>";
				}
				message += "</td><td>" + value + "</td>";
				// get and add description and xml index
				SettingsInfos settings = field.getAnnotation(SettingsInfos.class);
				message += "</td><td><i>" + settings.description() + "</i></td>";
				message += "</td><td><code>" + settings.xmlAttribute() + "</code></td></tr>";
			}
		}

		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
