package swt.taskmodel.gui;

import io.github.bonigarcia.dualsub.gui.CustomErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import swt.taskmodel.common.basics.ClassWithId;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.RoleInfo;
import swt.taskmodel.engine.TMEngine;
import swt.taskmodel.gui.actions.CascadeAction;
import swt.taskmodel.gui.actions.EngineManagerAction;
import swt.taskmodel.gui.actions.ShowDefaultsAction;
import swt.taskmodel.gui.actions.ShowHelpAction;
import swt.taskmodel.gui.actions.ShowSchemaAction;
import swt.taskmodel.gui.actions.TileAction;
import swt.taskmodel.gui.actions.TileNoResizeAction;
import swt.taskmodel.gui.actions.ValidateRoleFileAction;
import swt.taskmodel.gui.actions.ValidateTeamFileAction;
import swt.taskmodel.gui.stuff.Icons;

/**
 * The main class of the GUI. Lets the user load task and team models and
 * instantiate. Facilitates all other visualization actions.
 */
public class TMGUI extends JFrame {

	/**
	 * Field initializers run in declaration order, so the coordinator is built with the engine
	 * above. resetEngine passes it each replacement.
	 */
	private static final long serialVersionUID = 1L;
	private JDesktopPane desktop;
	private ITMEngine engine = new TMEngine();
	private ShowHelpAction showHelpAction;
	private FrameCoordinator frameCoordinator = new FrameCoordinator(engine);
	private Component helpPanel;

	/**
	 * Creates a new viewer frame containing all views based on an engine. The
	 * engine is constructed and added to the {@link FrameCoordinator}
	 * internally.
	 * 
	 * @throws Exception
	 */
	public TMGUI() throws Exception {
		super("CoTaSE - Cooperative Task Simulation Environment");

		setIconImages(Arrays.asList(Icons.MAIN_16_IMAGE, Icons.MAIN_24_IMAGE, Icons.MAIN_32_IMAGE, Icons.MAIN_16_IMAGE));

		// create desktop pane
		desktop = new JDesktopPane() {
			private static final long serialVersionUID = -3858101151188175284L;

			// Fills the whole pane after the look and feel has painted, so the desktop background
			// is always dark gray.
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.setColor(Color.DARK_GRAY);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		desktop.setAutoscrolls(true);

		// The coordinator needs the desktop before any instance or bindings frame is requested
		// from it.
		frameCoordinator.setDesktop(desktop);

		// create menu bar
		JMenuBar menuBar = new JMenuBar();

		// File menu
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		menu.getAccessibleContext().setAccessibleDescription("Functions regarding files and the program");
		menuBar.add(menu);

		// EngineDialog menu item
		menu.add(new JMenuItem(new EngineManagerAction(this)));
		// sep
		menu.addSeparator();
		// schema handling
		JMenu validateMenu = new JMenu("XSD Schemas");
		validateMenu.setIcon(Icons.VALIDATION_SMALL);
		validateMenu.add(new ValidateRoleFileAction(this));
		validateMenu.add(new ValidateTeamFileAction(this));
		// sep
		validateMenu.addSeparator();
		validateMenu.add(new ShowSchemaAction(this, true));
		validateMenu.add(new ShowSchemaAction(this, false));
		menu.add(validateMenu);
		// help stuff
		helpPanel = createHelpPane();
		showHelpAction = new ShowHelpAction(getContentPane(), helpPanel);
		// Starts disabled because the pane is shown at startup. The pane's Dismiss button enables
		// it again.
		showHelpAction.setEnabled(false);
		menu.add(showHelpAction);
		menu.add(new ShowDefaultsAction(this));
		// exit item
		JMenuItem menuItem = new JMenuItem("Exit", KeyEvent.VK_X);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.ALT_MASK));
		menuItem.getAccessibleContext().setAccessibleDescription("Exit");
		menuItem.setIcon(Icons.EXIT);
		menuItem.addActionListener(e -> System.exit(0));
		menu.add(menuItem);

		this.setJMenuBar(menuBar);

		// create tool bar
		JToolBar toolBar = new JToolBar("Toolbar");
		toolBar.setFloatable(false);
		JButton button = new JButton(new EngineManagerAction(this));
		toolBar.add(button);
		// sep
		toolBar.addSeparator();
		button = new JButton(new TileAction(desktop));
		toolBar.add(button);
		button = new JButton(new TileNoResizeAction(desktop));
		toolBar.add(button);
		button = new JButton(new CascadeAction(desktop));
		toolBar.add(button);

		// set frame contents
		setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.PAGE_START);
		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(helpPanel, BorderLayout.PAGE_END);

		// set frame properties
		Dimension scr_size = Toolkit.getDefaultToolkit().getScreenSize();
		// The restored size is three quarters of the screen, e.g. 1920x1080 gives 1440x810. The
		// frame then opens maximized.
		this.setSize(new Dimension(scr_size.width * 3 / 4, scr_size.height * 3 / 4));
		this.setLocationRelativeTo(null);
		// ORing keeps the other state bits already set on the frame.
		this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
	}

	/**
	 * Creates the default help pane.
	 * 
	 * @return the <code>Component</code>.
     */
	private Component createHelpPane() {
		// components
		JPanel result = new JPanel();
		result.setLayout(new BorderLayout());
		result.setBorder(new EmptyBorder(5, 5, 5, 5));
		Icon infoIcon = UIManager.getIcon("OptionPane.informationIcon");

		StringBuilder sb = new StringBuilder(64);
		sb.append(
				"<html>[Left click]: <b>RUN</b>, [Shift] + [Left click]: <b>START/END</b>, [Alt] + [Left click]: <b>COLLAPSE/EXPAND</b>, [Right click]: <b>SHOW INFO</b></html>");
		JLabel label = new JLabel(sb.toString(), infoIcon, JLabel.LEFT);
		result.add(label, BorderLayout.WEST);
		JButton button = new JButton("Dismiss");
		button.addActionListener(e -> {
			// The panel is removed rather than hidden, so the desktop takes the freed space. The
			// button can only be clicked while the panel is attached, so parent is set here.
			Container parent = result.getParent();
			parent.remove(result);
			parent.revalidate();
			showHelpAction.setEnabled(true);
		});
		result.add(button, BorderLayout.EAST);

		addVersionStringIfPossible(result);

		return result;
	}

	/**
	 * Adds a small right-aligned label to the help panel. It shows the Built-Date manifest
	 * attribute only when this class was loaded from a jar whose manifest can be read; otherwise
	 * the fallback text stays.
	 */
	private void addVersionStringIfPossible(JPanel panel) {
		// real version info
		Class<?> clazz = TMGUI.class;
		String className = clazz.getSimpleName() + ".class";
		// The class's own resource URL starts with "jar:" when it is packed in a jar, and with
		// "file:" when it is run from a class directory.
		String classPath = clazz.getResource(className).toString();
		JLabel label = new JLabel("No built date available.  ");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(label.getFont().deriveFont(10f));
		label.setForeground(Color.DARK_GRAY);
		panel.add(label, BorderLayout.CENTER);
		if (!classPath.startsWith("jar")) {
			// Not from a jar file
			return;
		}

		// An unreadable manifest leaves the fallback text in place.
		try {
			// Keeps everything up to and including '!', e.g.
			// jar:file:/x/app.jar!/swt/taskmodel/gui/TMGUI.class becomes
			// jar:file:/x/app.jar!/META-INF/MANIFEST.MF.
			String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
			Manifest manifest;
			try (InputStream manifestStream = new URL(manifestPath).openStream()) {
				manifest = new Manifest(manifestStream);
			}
			Attributes attr = manifest.getMainAttributes();
			String value = attr.getValue("Built-Date");
			label.setText("Built date: " + value + "  ");
		} catch (IOException e) {
			// nothing
		}
	}

	/**
	 * Start the GUI.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// The look and feel is set before the first component is created, so every component picks
		// it up.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		// Use the text field font size for text areas
		UIManager.getDefaults().put("TextArea.font",
				UIManager.getFont("TextArea.font").deriveFont((float) UIManager.getFont("TextField.font").getSize()));
		TMGUI gui = new TMGUI();
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		gui.setVisible(true);
	}

	/**
	 * Shows a full window for a role model instance with all interaction
	 * options. If this instance does not exist, it is tried to instantiate it.
	 * 
	 * @param actorInfo
	 *            data for the actor
	 * @param coopModelInstanceId
	 *            cooperation model instance id that cares for the role model
	 * @param roleInfo
	 *            data for the role
	 * @param roleModelInstanceId
	 *            role model instance id
	 */
	public void showRoleModelInstance(ActorInfo actorInfo, int coopModelInstanceId, RoleInfo roleInfo,
			int roleModelInstanceId) {
		// Any failure while looking up or instantiating the role model is shown in an error
		// dialog, and no frame is added.
		try {
			// get viewer frame and add to desktop
			InstanceViewFrame instanceViewer = frameCoordinator.getRoleFrame(actorInfo, coopModelInstanceId, roleInfo,
					roleModelInstanceId);
			handleNewInternalFrame(instanceViewer);
		} catch (Exception e) {
			CustomErrorDialog.showDialog("Instantiation error",
					"Unfortunately, there was an error during instantiation of the role model. The details of this error might help to find the reason.",
					e);
		}
	}

	/**
	 * Shows a full window for a coop model instance with all interaction
	 * options. If this instance does not exist, it is tried to instantiate it.
	 * 
	 * @param coopModelInstanceId
	 *            cooperation model instance id to instantiate.
	 */
	public void showTeamModelInstance(final int coopModelInstanceId) {
		try {
			InstanceViewFrame instanceViewer = frameCoordinator.getTeamFrame(coopModelInstanceId);
			handleNewInternalFrame(instanceViewer);
		} catch (Exception e) {
			CustomErrorDialog.showDialog("Instantiation error",
					"Unfortunately, there was an error during instantiation of the team model. The details of this error might help to find the reason.",
					e);
		}
	}

	/**
	 * Constructs and instatiates a {@link BindingsViewer} for given cooperation
	 * model instance id's position.
	 * 
	 * @param coopModelInstanceId
	 *            the coop model id for bindings lookup
	 */
	public void showBindingsViewer(int coopModelInstanceId) {
		// get the viewer
		BindingsViewer bindingsViewer = frameCoordinator.getBindingsViewer(coopModelInstanceId);
		// Unlike the two show methods above, exceptions from the coordinator propagate to the
		// caller here.
		handleNewInternalFrame(bindingsViewer);
	}

	/**
	 * Handles the new internal frame on the desktop
	 * 
	 * @param internalFrame
	 */
	private void handleNewInternalFrame(JInternalFrame internalFrame) {
		// add internal frame if it is new
		if (!desktop.isAncestorOf(internalFrame)) {
			// The coordinator may hand back a frame that is already on the desktop. It is only
			// added the first time.
			desktop.add(internalFrame);
		}
		// ensure it is visible and get focus
		internalFrame.setVisible(true);
		try {
			// A vetoed selection is only printed. The desktop still records the frame as selected
			// below.
			internalFrame.setSelected(true);
		} catch (PropertyVetoException e) {
			System.out.println(e.getMessage());
		}
		desktop.setSelectedFrame(internalFrame);
	}

	/**
	 * Returns the engine.
	 * 
	 * @return the engine
	 */
	public ITMEngine getEngine() {
		return this.engine;
	}

	/**
	 * Replaces the engine by a new engine and removes all open frames. The
	 * session is entirely resetted then.
	 * 
	 * @return the new engine
	 */
	public ITMEngine resetEngine() {
		// References obtained from getEngine before this call still point at the old engine, so
		// callers must use the returned one.
		this.engine = new TMEngine();
		this.desktop.removeAll();
		this.frameCoordinator.reset(engine);
		this.revalidate();
		this.repaint();
		// Runs last, after all frames are removed and the coordinator holds the new engine.
		ClassWithId.reset();
		return this.engine;
	}
}
