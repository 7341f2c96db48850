/*
 * Shows a modal error dialog with a short message and a "Show Details" checkbox that adds or
 * removes a scrollable, read-only text area holding the details. The overload that takes an
 * exception fills the details with its stack trace via stackTraceToString. After every pack the
 * dialog is cut down by maxiSizeDialog to at most half the screen in each dimension and
 * re-centred. showDialog returns only once the dialog has been closed, and then disposes it.
 */
package io.github.bonigarcia.dualsub.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for error display with expandable details.
 */
public class CustomErrorDialog {

    public static void showDialog(String title, String message, String details) {

        // The details area is built up front but only joins the panel while the checkbox is
        // checked.
        JTextArea textPane = new JTextArea();

        textPane.setText(details);
        textPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textPane);
        // Left alignment matches the label's, so the BoxLayout lines both up on the left edge.
        scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);

        // setup the dialog layout
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));

        // JOptionPane adds the error icon and a single OK button around the content panel;
        // createDialog returns a modal dialog.
        final JDialog dialog = new JOptionPane(content, JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION).createDialog(null, title);

        // Wrapping in html makes the label render the message as HTML, which is what lets it wrap;
        // any markup in the message is interpreted.
        JLabel labTitle = new JLabel("<html>" + message + "</html>");

        labTitle.setBorder(new EmptyBorder(10, 0, 10, 10));
        labTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Fix Label Width to force Wordwrap
        Dimension labelSize = labTitle.getPreferredSize();
        labelSize.setSize(300, labelSize.height);
        labTitle.setPreferredSize(labelSize);
        content.add(labTitle);

        // The action's SELECTED_KEY is kept in step with the checkbox selection, so
        // actionPerformed reads the state the user just chose.
        JCheckBox cb = new JCheckBox(new AbstractAction() {

            private static final long serialVersionUID = 1L;

            {
                // Starts unchecked, matching the initially hidden details.
                putValue(SELECTED_KEY, Boolean.FALSE);
                putValue(NAME, "Show Details");
            }

            public void actionPerformed(ActionEvent e) {
                if ((Boolean) getValue(SELECTED_KEY)) {
                    content.add(scrollPane);
                } else {
                    content.remove(scrollPane);
                }
                // Invalidating and then packing resizes the dialog to the panel's new preferred
                // size; a long stack trace can make that exceed the screen, hence the clamp
                // afterwards.
                content.invalidate();
                dialog.invalidate();
                dialog.pack();
                maxiSizeDialog(dialog);
            }
        });

        content.add(cb);

        // Set final option and resize the dialog
        dialog.setResizable(false);
        // Packing must come before centring and clamping so that both work on the real size.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        maxiSizeDialog(dialog);
        // Being modal, this call blocks until OK or the close button hides the dialog.
        dialog.setVisible(true);
        // The OK button only hides the dialog.
        dialog.dispose();

    }

    public static void showDialog(String title, String message, Exception ex) {
        CustomErrorDialog.showDialog(title, message, stackTraceToString(ex));
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the string buffer.
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    public static void maxiSizeDialog(JDialog dialog) {

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();

        // The screen size is cast to int before halving, so on a 1920 x 1080 screen a 1200 x 400
        // dialog becomes 960 x 400.
        int w = Math.min(dialog.getWidth(), (int) width / 2);
        int h = Math.min(dialog.getHeight(), (int) height / 2);

        dialog.setSize(w, h);
        dialog.setLocationRelativeTo(null);
    }

}
