/*
 * Opens the main window and uploads the shop script through the Engine Manager. It then sorts the
 * resulting frames into the bindings viewer, the team frame, the seller's frame and the buyer's
 * frame. Tests command tasks by sending synthetic mouse events to graph nodes and by pressing
 * work-list buttons and view check boxes. They then read node states, logs, labels, buttons and
 * dialogs. After each test, the engine is reset and the window disposed.
 */
package swt.taskmodel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static swt.taskmodel.gui.GuiHelper.answer;
import static swt.taskmodel.gui.GuiHelper.dialog;
import static swt.taskmodel.gui.GuiHelper.find;
import static swt.taskmodel.gui.GuiHelper.findAll;
import static swt.taskmodel.gui.GuiHelper.later;
import static swt.taskmodel.gui.GuiHelper.onEdt;
import static swt.taskmodel.gui.GuiHelper.press;
import static swt.taskmodel.gui.GuiHelper.run;
import static swt.taskmodel.gui.GuiHelper.settle;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.gui.filehandler.ModelFileTest;
import swt.taskmodel.gui.visualization.GraphPanel;
import swt.taskmodel.gui.visualization.VisNode;
import swt.taskmodel.gui.visualization.VisNodeOperator;
import swt.taskmodel.gui.visualization.VisNodeTaskInstance;

/**
 * The frames that the shop model's script opens through the Engine Manager's Upload: executing
 * role tasks, view options and the bindings viewer.
 */
public class InstanceViewFrameTest {

	private TMGUI gui;
	private InstanceViewFrame seller;
	private InstanceViewFrame buyer;
	private InstanceViewFrame team;
	private BindingsViewer bindings;

	@BeforeEach
	public void openFrames() throws Exception {
		gui = onEdt(TMGUI::new);
		run(() -> gui.setVisible(true));
		EngineDialogTest.upload(EngineDialogTest.manager(gui), new File(ModelFileTest.MODELS, "shop-script.xml"), false);
		run(() -> {
			for (JInternalFrame frame : EngineDialogTest.internalFrames(gui)) {
				if (frame instanceof BindingsViewer) {
					bindings = (BindingsViewer) frame;
				} else if (frame.getTitle().equals("Shop")) {
					team = (InstanceViewFrame) frame;
				} else if (frame.getTitle().equals("Seller - Sam")) {
					seller = (InstanceViewFrame) frame;
				} else {
					buyer = (InstanceViewFrame) frame;
				}
			}
		});
	}

	@AfterEach
	public void close() throws Exception {
		EngineDialogTest.resetAndDispose(gui);
	}

	private static GraphPanel graph(InstanceViewFrame frame) throws Exception {
		return onEdt(() -> find(frame, GraphPanel.class, panel -> true));
	}

	/** The task node of the name whose instance came first. */
	private static VisNodeTaskInstance vertex(GraphPanel panel, String name) {
		// Several nodes may share a label. The node whose task instance has the smallest id is
		// taken, and get() throws if none matches.
		return panel.getVV().getGraphLayout().getGraph().getVertices().stream()
				.filter(v -> v instanceof VisNodeTaskInstance && v.toString().equals(name)).map(v -> (VisNodeTaskInstance) v)
				.min(Comparator.comparing(v -> v.getInstance().getId())).get();
	}

	/** Clicks the node of the graph with the modifiers and button, without waiting. */
	private static void click(InstanceViewFrame frame, String node, int modifiers, int button) throws Exception {
		VisualizationViewer<VisNode, String> vv = graph(frame).getVV();
		// The node's layout position is mapped through the viewer's layout-layer transform to get
		// the point to click.
		Point2D point = vv.getRenderContext().getMultiLayerTransformer().transform(Layer.LAYOUT,
				vv.getGraphLayout().transform(vertex(graph(frame), node)));
		// Dispatched later, because a click may open a modal dialog. settle then waits for the
		// events queued so far.
		later(() -> vv.dispatchEvent(new MouseEvent(vv, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
				(int) point.getX(), (int) point.getY(), 1, false, button)));
		settle();
	}

	private static String log(InstanceViewFrame frame) throws Exception {
		// The frame's first text area holds its log.
		return onEdt(() -> find(frame, JTextArea.class, area -> true).getText());
	}

	private static TaskState state(InstanceViewFrame frame, String node) throws Exception {
		// Reads the state shown by the graph node, not the engine's state.
		return vertex(graph(frame), node).getState();
	}

	private static void check(InstanceViewFrame frame, String box) throws Exception {
		// Check boxes are found and toggled like buttons, by their text.
		press(frame, box);
		settle();
	}

	@Test
	public void executesRoleTasksThroughWorkListAndClicks() throws Exception {
		// A plain click on Order before the shop is open reports two problems: the Seller
		// precondition and the unbound deal context. Order stays ENABLED.
		click(buyer, "Order", 0, MouseEvent.BUTTON1);
		assertEquals("There were one or more problems:\r\n\r\nPrecondition Seller.oneInstance.Openshop.COMPLETED failed.\r\n"
				+ "Could not bind in multiple context deal via Deal " + vertexId(team, "Deal #1-3"),
				answer("Task command problems"));
		assertEquals(TaskState.ENABLED, state(buyer, "Order"));

		check(seller, "Work list");
		press(seller, "Run Open shop");
		settle();
		// The seller's log records Open shop starting and finishing, each with its instance id in
		// brackets.
		assertTrue(log(seller).matches("(?s)Ready\\.\nOpen shop\\[\\d+\\] started\\..*Open shop\\[\\d+\\] finished\\.\n"), log(seller));
		assertEquals(TaskState.COMPLETED, state(team, "Opening"));
		assertTrue(log(team).contains("Opening[" + vertexId(team, "Opening") + "] finished."), log(team));
		// Once the shop is open, the work list offers Run Serve and Start Close shop.
		assertTrue(buttons(seller).matches(".*\\|Run Serve.*\\|Start Close shop\\|.*"), buttons(seller));

		// A shift-click starts Order, which also moves the team's Ordering to RUNNING. A plain
		// click on the running task then completes it.
		click(buyer, "Order", InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(TaskState.RUNNING, state(buyer, "Order"));
		assertEquals(TaskState.RUNNING, state(team, "Ordering"));
		click(buyer, "Order", 0, MouseEvent.BUTTON1);
		assertEquals(TaskState.COMPLETED, state(buyer, "Order"));
		// Completing Pay completes the buyer's Buy and the team's Payment.
		click(buyer, "Pay", 0, MouseEvent.BUTTON1);
		assertEquals(TaskState.COMPLETED, state(buyer, "Buy"));
		assertEquals(TaskState.COMPLETED, state(team, "Payment"));

		// Clicking a team node only shows a message. Team tasks cannot be commanded from their
		// frame.
		click(team, "Closing", 0, MouseEvent.BUTTON1);
		assertEquals("You can't control team tasks directly.", answer("Cooperation model"));
	}

	/** A second actor connects to the buyer's instance and closes that frame again. */
	@Test
	public void aFrameFollowsChangesAfterAnotherFrameOfItsInstanceCloses() throws Exception {
		// Actor index 1 is Sam. Connect opens a "Buyer - Sam" frame on Bea's instance, which is
		// then closed again.
		EngineDialog manager = EngineDialogTest.manager(gui);
		run(() -> {
			findAll(manager, JComboBox.class).get(0).setSelectedIndex(1);
			JList<?> roleInstances = findAll(manager, JList.class).get(1);
			for (int i = 0; i < roleInstances.getModel().getSize(); i++) {
				if (String.valueOf(roleInstances.getModel().getElementAt(i)).equals("Buyer (Bea)")) {
					roleInstances.setSelectedIndex(i);
				}
			}
		});
		press(manager, "Connect");
		settle();
		run(() -> {
			for (JInternalFrame frame : EngineDialogTest.internalFrames(gui)) {
				if (frame.getTitle().equals("Buyer - Sam")) {
					frame.doDefaultCloseAction();
				}
			}
		});

		check(buyer, "Work list");
		// The Run Order button is kept so it can be compared with the button found after the
		// seller opens the shop.
		JButton order = onEdt(() -> find(buyer, JButton.class, button -> "Run Order".equals(button.getText())));
		check(seller, "Work list");
		press(seller, "Run Open shop");
		settle();
		// A different button object shows the buyer's work list was rebuilt, even though another
		// frame of the same instance was closed.
		assertNotSame(order, onEdt(() -> find(buyer, JButton.class, button -> "Run Order".equals(button.getText()))));
	}

	private static int vertexId(InstanceViewFrame frame, String node) throws Exception {
		return vertex(graph(frame), node).getInstance().getId();
	}

	@Test
	public void viewOptionsChangeWhatTheFrameShows() throws Exception {
		// The task tree has no operator node with children, but the syntactic tree does. Both
		// shows two graph panels. Task tree restores the single view.
		assertFalse(hasOperatorWithChildren(graph(buyer)));
		check(buyer, "Syntactic tree");
		assertTrue(hasOperatorWithChildren(graph(buyer)));
		check(buyer, "Both");
		assertEquals(2, onEdt(() -> findAll(buyer, GraphPanel.class).size()));
		check(buyer, "Task tree");

		VisNode order = vertex(graph(buyer), "Order");
		// Showing ids makes the icon of the Order node taller.
		int height = graph(buyer).getVV().getRenderContext().getVertexIconTransformer().transform(order).getIconHeight();
		check(buyer, "Ids");
		assertTrue(graph(buyer).getVV().getRenderContext().getVertexIconTransformer().transform(order).getIconHeight() > height);

		// Turning Info off removes the info labels. Turning Log off removes the frame's only text
		// area.
		assertTrue(labels(buyer).contains("Role instance id"));
		check(buyer, "Info");
		assertFalse(labels(buyer).contains("Role instance id"));
		check(buyer, "Work list");
		assertTrue(buttons(buyer).contains("Run Order"), buttons(buyer));
		check(buyer, "Log");
		assertEquals(0, onEdt(() -> findAll(buyer, JTextArea.class).size()));

		run(() -> buyer.setSize(100, 100));
		press(buyer, "Fit size");
		settle();
		// Fit size sets the frame to its preferred size after it was shrunk to 100 by 100.
		assertEquals(onEdt(buyer::getPreferredSize), onEdt(buyer::getSize));

		int vertices = graph(buyer).getVV().getGraphLayout().getGraph().getVertexCount();
		// An alt-click on Buy leaves a single vertex, and a second alt-click restores the full
		// count.
		click(buyer, "Buy", InputEvent.ALT_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(1, graph(buyer).getVV().getGraphLayout().getGraph().getVertexCount());
		click(buyer, "Buy", InputEvent.ALT_DOWN_MASK, MouseEvent.BUTTON1);
		assertEquals(vertices, graph(buyer).getVV().getGraphLayout().getGraph().getVertexCount());

		// A right-click opens a Message dialog. Its labels list the node's details, its tree shows
		// Buy's unbound deal context, and it shows the start problems as HTML.
		click(buyer, "Order", 0, MouseEvent.BUTTON3);
		JDialog info = dialog("Message");
		String text = onEdt(() -> findAll(info, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("|")));
		assertTrue(text.startsWith("Node: |Order|TaskInstanceId: |" + vertexId(buyer, "Order") + "|Active: |true|Necessary: |true|State: |ENABLED|Bindings: "), text);
		JTree bindingsInfo = onEdt(() -> find(info, JTree.class, t -> true));
		assertTrue(rows(bindingsInfo).get(0).matches("<html>Context <u>deal</u> via <u>Buy \\[\\d+\\]</u>:  unbound.</html>"),
				rows(bindingsInfo).toString());
		assertTrue(text.contains("Start problems: |<html>Precondition Seller.oneInstance.Openshop.COMPLETED failed.<br />"
				+ "Could not bind in multiple context deal via Deal [" + vertexId(team, "Deal #1-3") + "]<br /></html>"), text);
		GuiHelper.close(info, "OK");
	}

	private static boolean hasOperatorWithChildren(GraphPanel panel) {
		return panel.getVV().getGraphLayout().getGraph().getVertices().stream()
				.anyMatch(v -> v instanceof VisNodeOperator && v.hasChildren());
	}

	private static String labels(InstanceViewFrame frame) throws Exception {
		return onEdt(() -> findAll(frame, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("|")));
	}

	private static String buttons(InstanceViewFrame frame) throws Exception {
		return onEdt(() -> findAll(frame, JButton.class).stream().map(JButton::getText)
				.collect(Collectors.joining("|")));
	}

	@Test
	public void bindingsViewerListsBindingsAndHighlightsTheBoundTasks() throws Exception {
		JTree tree = onEdt(() -> find(bindings, JTree.class, t -> true));
		// HTML tags are stripped before comparing the two rows: the deal context and the b:Buyer
		// variable.
		assertEquals("[deal in Deal [" + vertexId(team, "Deal #1") + "], b:Buyer]", rows(tree).toString().replaceAll("<[^>]+>", ""));

		check(seller, "Work list");
		press(seller, "Run Open shop");
		check(buyer, "Work list");
		press(buyer, "Start Order");
		settle();
		// The viewer shows new bindings only after Update. Row 1 then binds b to Bea's Buy.
		press(bindings, "Update");
		settle();
		List<String> rows = rows(tree);
		assertTrue(rows.get(1).matches("b:Buyer - Bea \\[\\d+\\] > Buy \\[" + vertexId(buyer, "Buy") + "\\]"), rows.get(1));

		// Pressing a row sets the blink flag on the node it names. Row 1 flags Buy, and row 0
		// flags the team's Deal #1.
		pressRow(tree, 1);
		assertTrue(vertex(graph(buyer), "Buy").blinkFlag);
		pressRow(tree, 0);
		assertTrue(vertex(graph(team), "Deal #1").blinkFlag);
	}

	private static List<String> rows(JTree tree) throws Exception {
		return onEdt(() -> {
			List<String> result = new ArrayList<String>();
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Renders each visible row's last path component as not selected, expanded, not a
				// leaf and without focus.
				result.add(tree.convertValueToText(tree.getPathForRow(row).getLastPathComponent(), false, true, false, row, false));
			}
			return result;
		});
	}

	private static void pressRow(JTree tree, int row) throws Exception {
		run(() -> {
			Rectangle bounds = tree.getRowBounds(row);
			// The press is dispatched on the event thread 5 pixels into the row, at half its
			// height.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					bounds.x + 5, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

}
