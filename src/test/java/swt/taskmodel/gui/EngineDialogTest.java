/*
 * Drives the Engine Manager as a user would, through GuiHelper. Each test opens a new main window
 * and manager. Afterwards the engine is reset through the manager's own confirmation dialog, and
 * the window is disposed. Components are found by button text or by their position among
 * components of one type. The assertions use combo 0 for actors, 1 for models and 2 for roles, and
 * list 0 for cooperation instances and 1 for role instances. InstanceViewFrameTest reuses the
 * static helpers.
 */
package swt.taskmodel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.gui.GuiHelper.answer;
import static swt.taskmodel.gui.GuiHelper.close;
import static swt.taskmodel.gui.GuiHelper.dialog;
import static swt.taskmodel.gui.GuiHelper.find;
import static swt.taskmodel.gui.GuiHelper.findAll;
import static swt.taskmodel.gui.GuiHelper.onEdt;
import static swt.taskmodel.gui.GuiHelper.press;
import static swt.taskmodel.gui.GuiHelper.run;
import static swt.taskmodel.gui.GuiHelper.settle;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import swt.taskmodel.gui.actions.EngineManagerAction;
import swt.taskmodel.gui.filehandler.ModelFileTest;

/**
 * The Engine Manager, driven as a user drives it: actors, uploads, scripts, instances, reset and
 * kill.
 */
public class EngineDialogTest {

	private TMGUI gui;
	private EngineDialog manager;

	/**
	 * JUnit supplies a fresh temporary directory per test. Here it holds the zipped model.
	 */
	@TempDir
	Path folder;

	@BeforeEach
	public void openManager() throws Exception {
		// The window is built on the event thread, like every other Swing step here.
		gui = onEdt(TMGUI::new);
		run(() -> gui.setVisible(true));
		manager = manager(gui);
	}

	@AfterEach
	public void resetAndDispose() throws Exception {
		resetAndDispose(gui);
	}

	/** Resets the engine, which also ends the manager, so the next test starts afresh. */
	static void resetAndDispose(TMGUI gui) throws Exception {
		// press returns before the click runs. dialog then waits for the confirmation, which close
		// answers with Yes.
		press(manager(gui), "Reset engine");
		close(dialog("Engine reset"), "Yes");
		run(gui::dispose);
	}

	/**
	 * Runs the menu action and fetches the dialog in one event-thread step. After a reset, this
	 * returns a different dialog than before.
	 */
	static EngineDialog manager(TMGUI gui) throws Exception {
		return onEdt(() -> {
			new EngineManagerAction(gui).actionPerformed(null);
			return EngineDialog.getInstance(gui);
		});
	}

	/**
	 * Waits for the file chooser titled Open and sets its validation box before approving the
	 * file. settle lets the events queued by the upload run before the caller checks anything.
	 */
	static void upload(EngineDialog manager, File file, boolean validate) throws Exception {
		press(manager, "Upload ...");
		JDialog dialog = dialog("Open");
		run(() -> {
			find(dialog, JCheckBox.class, box -> box.getText().equals("Enable validation")).setSelected(validate);
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		settle();
	}

	/** The n-th button with the text in the manager. */
	private void pressNth(String text, int n) throws Exception {
		// Two buttons share the text Instantiate, and two share Kill instance. n picks among them
		// in depth-first order, 0 being the first. get() throws if fewer than n+1 exist.
		AbstractButton button = onEdt(() -> findAll(manager, AbstractButton.class)).stream()
				.filter(b -> text.equals(b.getText())).skip(n).findFirst().get();
		// Clicked later, not waited on, so a modal dialog opened by the button does not block the
		// test thread.
		GuiHelper.later(button::doClick);
		settle();
	}

	/**
	 * Copies the model's entries as text. A null entry becomes "null".
	 */
	private static List<String> items(ListModel<?> model) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			result.add(String.valueOf(model.getElementAt(i)));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private JComboBox<Object> combo(int index) throws Exception {
		// The index counts all combo boxes of the manager in depth-first order.
		return onEdt(() -> findAll(manager, JComboBox.class).get(index));
	}

	@SuppressWarnings("unchecked")
	private JList<Object> list(int index) throws Exception {
		return onEdt(() -> findAll(manager, JList.class).get(index));
	}

	/** The internal frames on the main window's desktop; call it on the event thread. */
	static JInternalFrame[] internalFrames(TMGUI gui) {
		// Takes the first desktop pane found under the content pane.
		return find(gui.getContentPane(), JDesktopPane.class, d -> true).getAllFrames();
	}

	private List<String> frames() throws Exception {
		return onEdt(() -> {
			List<String> titles = new ArrayList<String>();
			for (JInternalFrame frame : internalFrames(gui)) {
				titles.add(frame.getTitle());
			}
			// Sorted by title, so the index checks in the tests do not depend on frame order.
			titles.sort(null);
			return titles;
		});
	}

	private void closeFrame(String title) throws Exception {
		run(() -> {
			for (JInternalFrame frame : internalFrames(gui)) {
				if (frame.getTitle().equals(title)) {
					// Closes every frame with this title, not just the first.
					frame.doDefaultCloseAction();
				}
			}
		});
	}

	private String modelInfo() throws Exception {
		// The manager's first text area shows the selected model's info.
		return onEdt(() -> findAll(manager, JTextArea.class).get(0).getText());
	}

	@Test
	public void createsActorsWithUniqueNames() throws Exception {
		press(manager, "Create ...");
		JDialog create = dialog("Create new actor");
		JTextField name = onEdt(() -> find(create, JTextField.class, field -> true));
		// The proposed name is the first space-separated word of the user.name system property.
		assertEquals(System.getProperty("user.name").split(" ")[0], name.getText());
		press(create, "Random");
		settle();
		String random = name.getText();
		// Random yields a capital letter followed by at least three lower-case letters.
		assertTrue(random.matches("[A-Z][a-z]{3,}"), random);
		// The surrounding spaces are trimmed: the actor is created as "Zoe".
		run(() -> name.setText(" Zoe "));
		close(create, "OK");
		assertEquals("Zoe", String.valueOf(combo(0).getSelectedItem()));

		// A blank name is rejected as too short and a repeated name as already existing. Neither
		// is added, so only Default and Zoe remain.
		for (String taken : new String[] { "  ", "Zoe" }) {
			press(manager, "Create ...");
			JDialog again = dialog("Create new actor");
			run(() -> find(again, JTextField.class, field -> true).setText(taken));
			press(again, "OK");
			assertEquals(taken.isBlank() ? "Actor name too short!" : "Actor name already exists!", answer("Error"));
		}
		assertEquals("[Default, Zoe]", items(combo(0).getModel()).toString());
	}

	@Test
	public void uploadsAModelFromItsFiles() throws Exception {
		// The same file is uploaded without and then with validation. Both uploads count as
		// models, giving 2 entries in the model combo.
		upload(manager, new File(ModelFileTest.MODELS, "shop.xml"), false);
		assertTrue(modelInfo().endsWith("Roles: Seller, Buyer"), modelInfo());
		upload(manager, new File(ModelFileTest.MODELS, "shop.xml"), true);
		assertEquals(2, combo(1).getItemCount());
		assertTrue(modelInfo().endsWith("Roles: Seller, Buyer"), modelInfo());

		// Loading only the buyer role file fails with a "Load error" dialog, and no model is
		// added.
		upload(manager, new File(ModelFileTest.MODELS, "buyer.xml"), false);
		close(dialog("Load error"), "OK");
		assertEquals(2, combo(1).getItemCount());
	}

	@Test
	public void uploadsAZippedModel() throws Exception {
		// ModelFileTest.zip writes the archive into the temporary folder. The selected model's
		// label begins with "Shop [".
		upload(manager, ModelFileTest.zip(folder.resolve("shop.zip").toFile()), true);
		assertTrue(String.valueOf(combo(1).getSelectedItem()).startsWith("Shop ["));
		assertTrue(modelInfo().endsWith("Roles: Seller, Buyer"), modelInfo());
	}

	@Test
	public void runsTheScriptOfAModel() throws Exception {
		// The script opens four frames: one per role instance, the contexts viewer and the team
		// frame. It also creates the actors Sam and Bea in that order.
		upload(manager, new File(ModelFileTest.MODELS, "shop-script.xml"), true);
		List<String> frames = frames();
		assertEquals(4, frames.size(), frames.toString());
		assertEquals("Buyer - Bea", frames.get(0));
		assertTrue(frames.get(1).startsWith("Contexts of Shop ("), frames.get(1));
		assertEquals("Seller - Sam", frames.get(2));
		assertEquals("Shop", frames.get(3));
		assertEquals("[Default, Sam, Bea]", items(combo(0).getModel()).toString());
		List<String> roleInstances = items(list(1).getModel());
		roleInstances.sort(null);
		assertEquals("[Buyer (Bea), Seller (Sam)]", roleInstances.toString());
	}

	@Test
	public void instantiatesModelsAndRolesAndReopensTheirFrames() throws Exception {
		upload(manager, new File(ModelFileTest.MODELS, "shop.xml"), false);
		// The first Instantiate belongs to the model. It opens the team and contexts frames and
		// selects the new instance in list 0.
		pressNth("Instantiate", 0);
		List<String> frames = frames();
		assertEquals(2, frames.size());
		assertTrue(frames.get(0).startsWith("Contexts of Shop ("));
		assertEquals("Shop", frames.get(1));
		assertEquals(1, list(0).getModel().getSize());
		assertEquals(0, list(0).getSelectedIndex());

		// the filter of the instances list
		upload(manager, new File(ModelFileTest.MODELS, "shop.xml"), false);
		// With the second model selected, the filtered instance list is empty and so is the roles
		// combo. Pressing the filter box shows the first model's instance again.
		assertEquals(0, list(0).getModel().getSize());
		assertEquals(0, combo(2).getItemCount());
		press(manager, "Instances of selected model only");
		settle();
		assertEquals(1, list(0).getModel().getSize());

		// After the team frame is closed, View on the selected instance opens it again.
		closeFrame("Shop");
		JList<Object> instances = list(0);
		run(() -> instances.setSelectedIndex(0));
		press(manager, "View");
		settle();
		assertTrue(frames().contains("Shop"));

		// a role instance of the selected actor
		JComboBox<Object> roles = combo(2);
		// Role index 1 is Buyer. The second Instantiate creates a Buyer instance for the actor
		// selected in combo 0.
		run(() -> roles.setSelectedIndex(1));
		pressNth("Instantiate", 1);
		String actor = String.valueOf(combo(0).getSelectedItem());
		assertTrue(frames().contains("Buyer - " + actor), frames().toString());
		assertEquals("[Buyer (" + actor + ")]", items(list(1).getModel()).toString());
		// With Seller selected and the role filter on, the Buyer instance disappears. The second
		// press turns the filter off again.
		run(() -> roles.setSelectedIndex(0));
		assertEquals(1, list(1).getModel().getSize());
		press(manager, "Instances of selected role only");
		settle();
		assertEquals(0, list(1).getModel().getSize());
		press(manager, "Instances of selected role only");
		settle();

		// After its frame is closed, Connect on the selected role instance reopens it.
		closeFrame("Buyer - " + actor);
		assertTrue(!frames().contains("Buyer - " + actor));
		JList<Object> roleInstances = list(1);
		run(() -> roleInstances.setSelectedIndex(0));
		press(manager, "Connect");
		settle();
		assertTrue(frames().contains("Buyer - " + actor), frames().toString());
	}

	@Test
	public void killingAnInstanceIsNotImplementedYet() throws Exception {
		upload(manager, new File(ModelFileTest.MODELS, "shop-script.xml"), false);
		// The first Kill instance acts on cooperation instances and the second on role instances.
		// Both only report that the function is not implemented, so all four frames stay open.
		pressNth("Kill instance", 0);
		assertTrue(answer("Unimplemented function").startsWith("Will be implemented later."));
		JList<Object> roleInstances = list(1);
		run(() -> roleInstances.setSelectedIndex(0));
		pressNth("Kill instance", 1);
		assertEquals("Will be implemented later.", answer("Unimplemented function"));
		assertEquals(4, frames().size());
	}

	@Test
	public void resetRemovesEverythingAfterYes() throws Exception {
		upload(manager, new File(ModelFileTest.MODELS, "shop-script.xml"), false);
		press(manager, "Reset engine");
		// No keeps the model, its instances and their frames.
		close(dialog("Engine reset"), "No");
		assertEquals(4, frames().size());
		assertEquals(1, gui.getEngine().getCoopModels().size());

		press(manager, "Reset engine");
		// Yes closes every frame, removes the models and leaves only the Default actor. The
		// manager opened afterwards is a new dialog with an empty model combo.
		close(dialog("Engine reset"), "Yes");
		assertEquals(0, frames().size());
		assertEquals(0, gui.getEngine().getCoopModels().size());
		assertEquals("[Default]", gui.getEngine().getActors().toString());
		EngineDialog reopened = manager(gui);
		assertNotEquals(manager, reopened);
		manager = reopened;
		assertEquals(0, combo(1).getItemCount());
		assertEquals("[Default]", items(combo(0).getModel()).toString());
	}
}
