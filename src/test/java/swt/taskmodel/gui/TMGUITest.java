/*
 * Tests the main window. Before each test a fresh TMGUI is built through onEdt and shown through
 * run, and after each test it is disposed. The tests check the File menu, the toolbar, the desktop
 * background, the help pane and its Dismiss and Show toggle, the default settings table and the
 * schema source dialogs. Clicks that open a dialog are passed to later, and the dialog is then
 * picked up by its title through answer or dialog.
 */
package swt.taskmodel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.gui.GuiHelper.answer;
import static swt.taskmodel.gui.GuiHelper.close;
import static swt.taskmodel.gui.GuiHelper.dialog;
import static swt.taskmodel.gui.GuiHelper.find;
import static swt.taskmodel.gui.GuiHelper.findAll;
import static swt.taskmodel.gui.GuiHelper.later;
import static swt.taskmodel.gui.GuiHelper.onEdt;
import static swt.taskmodel.gui.GuiHelper.run;
import static swt.taskmodel.gui.GuiHelper.settle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import swt.taskmodel.common.basics.SettingsInfos;
import swt.taskmodel.common.model.Defaults;

/**
 * The main window and its File menu: start, schema sources, default settings and the help pane.
 */
public class TMGUITest {

	/**
	 * Replaced in each test by open and released by dispose, so no test sees the window of
	 * another.
	 */
	private TMGUI gui;

	@BeforeEach
	public void open() throws Exception {
		gui = onEdt(TMGUI::new);
		run(() -> gui.setVisible(true));
	}

	@AfterEach
	public void dispose() throws Exception {
		run(gui::dispose);
	}

	/**
	 * Matches the exact item text. getItem returns null for entries that are not menu items, such
	 * as separators, hence the null check. A missing item fails the test with AssertionError
	 * instead of returning null.
	 */
	private JMenuItem menuItem(JMenu menu, String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	private JMenu fileMenu() {
		// The File menu is taken as the first menu of the bar; the startup test checks that its
		// text is File.
		return gui.getJMenuBar().getMenu(0);
	}

	private String labels() throws Exception {
		// Joins the text of every JLabel in the content pane with |, so the tests can search the
		// help pane text with contains.
		return onEdt(() -> findAll(gui.getContentPane(), JLabel.class).stream().map(JLabel::getText)
				.collect(Collectors.joining("|")));
	}

	@Test
	public void startsWithMenuToolbarDarkDesktopAndHelpPane() throws Exception {
		assertFalse(gui.getTitle().isEmpty());
		assertEquals("File", fileMenu().getText());
		// getMenuComponents also returns separators; the instanceof filter drops them, leaving the
		// five items in menu order.
		List<String> items = onEdt(() -> java.util.Arrays.stream(fileMenu().getMenuComponents())
				.filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList()));
		assertEquals("[Manage engine ..., XSD Schemas, Show help pane, Show default settings, Exit]", items.toString());
		JToolBar toolBar = onEdt(() -> find(gui.getContentPane(), JToolBar.class, t -> true));
		assertEquals("[Manage engine ..., Tile, Tile (no resize), Cascade]", onEdt(() -> findAll(toolBar, JButton.class)
				.stream().map(AbstractButton::getText).collect(Collectors.toList())).toString());

		JDesktopPane desktop = onEdt(() -> find(gui.getContentPane(), JDesktopPane.class, d -> true));
		// Paints the desktop into a 50 by 50 image and samples the pixel at 25,25, which must be
		// the dark gray background.
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		run(() -> desktop.paint(image.getGraphics()));
		assertEquals(Color.DARK_GRAY.getRGB(), image.getRGB(25, 25));

		// labels() is called again for the failure message, so a failing check shows the full
		// label text.
		assertTrue(labels().contains("[Left click]: <b>RUN</b>"), labels());
		assertTrue(labels().contains("No built date available."), labels());
		assertTrue(onEdt(() -> find(gui.getContentPane(), JButton.class, b -> b.getText().equals("Dismiss"))) != null);
	}

	@Test
	public void dismissHidesTheHelpPaneAndTheMenuShowsItAgain() throws Exception {
		// While the help pane is shown, this item is disabled; it becomes enabled only after
		// Dismiss.
		JMenuItem showHelp = menuItem(fileMenu(), "Show help pane");
		assertFalse(showHelp.isEnabled());
		GuiHelper.press(gui.getContentPane(), "Dismiss");
		settle();
		// This check follows settle, so it sees the state left by the Dismiss press.
		assertFalse(labels().contains("[Left click]"));
		assertTrue(showHelp.isEnabled());
		run(showHelp::doClick);
		assertTrue(labels().contains("[Left click]"));
		assertFalse(showHelp.isEnabled());
	}

	@Test
	public void showsTheDefaultSettings() throws Exception {
		// later takes the click, and answer then returns the text of the dialog titled Default
		// model settings.
		later(menuItem(fileMenu(), "Show default settings")::doClick);
		String table = answer("Default model settings");
		// Every declared field of Defaults needs SettingsInfos, because a field without it gives
		// null infos and the description check throws NullPointerException. Each field needs its
		// name in bold, its description in italics and its XML attribute in code tags.
		for (Field field : Defaults.class.getDeclaredFields()) {
			SettingsInfos infos = field.getAnnotation(SettingsInfos.class);
			assertTrue(table.contains("<b>" + field.getName() + "</b>"), field.getName());
			assertTrue(table.contains("<i>" + infos.description() + "</i>"), infos.description());
			assertTrue(table.contains("<code>" + infos.xmlAttribute() + "</code>"), infos.xmlAttribute());
		}
	}

	@Test
	public void showsTheSchemaSources() throws Exception {
		JMenu schemas = (JMenu) menuItem(fileMenu(), "XSD Schemas");
		// Item text, dialog title and expected element are built from the model name. For role
		// this gives Show role schema source, Source of role schema and <xs:element
		// name="rolemodel">.
		for (String model : new String[] { "role", "team" }) {
			later(menuItem(schemas, "Show " + model + " schema source")::doClick);
			JDialog dialog = dialog("Source of " + model + " schema");
			RSyntaxTextArea text = onEdt(() -> find(dialog, RSyntaxTextArea.class, t -> true));
			assertTrue(text.getText().contains("<xs:element name=\"" + model + "model\">"));
			assertFalse(text.isEditable());
			// Each dialog is closed with OK before the next model's dialog is opened.
			close(dialog, "OK");
		}
	}
}
