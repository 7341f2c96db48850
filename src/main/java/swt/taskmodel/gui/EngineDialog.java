/*
 * Builds a single-instance Swing dialog for managing the engine that the TMGUI parent supplies:
 * actors, cooperation models, their instances, roles and role instances. Combo box selections
 * arrive in itemStateChanged, and clicks on command buttons and filter checkboxes arrive in
 * actionPerformed, keyed by Cmd action commands. Both handlers call the engine and then the update
 * methods, which rebuild the list models from engine queries and reselect a requested id.
 * Selections cascade: choosing a model reloads its instances, and selecting an instance fills the
 * role combo, whose first role then loads its role instances. getInstance creates the dialog once,
 * and a confirmed reset clears it so that the next call builds a fresh dialog against the new
 * engine.
 */
package swt.taskmodel.gui;

import io.github.bonigarcia.dualsub.gui.CustomErrorDialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.xerces.xni.parser.XMLParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.CoopModelInfo;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.info.RoleInfo;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.gui.filehandler.ModelDocumentProvider;
import swt.taskmodel.gui.stuff.GridHelper;
import swt.taskmodel.gui.stuff.Icons;
import swt.taskmodel.gui.stuff.NameGenerator;
import swt.taskmodel.gui.stuff.Tools;

/**
 * Acts as the ItemListener for the actor, model and role combo boxes, and as the ActionListener
 * for buttons made by createButton and for the two filter checkboxes. The two list selection
 * listeners are anonymous classes.
 */
public class EngineDialog extends JDialog implements ItemListener,
		ActionListener {

	private static final long serialVersionUID = 2679398228989855414L;

	/**
	 * Uses SimpleDateFormat's default pattern and locale. Both selection listeners share this one
	 * instance to format the created and effective timestamps.
	 */
	private static final DateFormat df = new SimpleDateFormat();

	private static final int INSET = 3;

	/**
	 * This one border object is reused as outer padding for every titled section and for several
	 * inner role panes.
	 */
	EmptyBorder insetBorder = new EmptyBorder(INSET, INSET, INSET, INSET);

	/**
	 * Replaced by the engine that parent.resetEngine() returns when the user confirms a reset.
	 */
	private ITMEngine engine;

	private TMGUI parent;

	/**
	 * Each label equals its constant's name, and actionPerformed depends on that. Components carry
	 * the label as their action command, and Cmd.valueOf maps it back, so "acUploadModel" resolves
	 * to Cmd.acUploadModel; a label that differs from its constant name would make valueOf throw.
	 */
	private enum Cmd {
		acUploadModel("acUploadModel"), acInstantiateCoop(
				"acInstantiateCoop"), acSelectedModelOnly(
				"acSelectedModelOnly"), acViewTeamInstance("acViewTeamInstance"), acKillTeamInstance(
				"acKillTeamInstance"), acInstantiateRole("acInstantiateRole"), acSelectedRoleOnly(
				"acSelectedRoleOnly"), acViewRoleInstance("acViewRoleInstance"), acKillRoleInstance(
				"acKillRoleInstance"), acCreateActor("acCreateActor");

		private final String name;

		private Cmd(String label) {
			name = label;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Read-only display of the selected cooperation model's name, id and roles, filled in
	 * itemStateChanged.
	 */
	private JTextArea taCoopModel = new JTextArea();

	private JTextArea taCoopInstance = new JTextArea();

	private JTextArea taRoleInstance = new JTextArea();

	/**
	 * Backs the actor combo; role instantiation and the Connect button read the acting actor from
	 * its current selection.
	 */
	private DefaultComboBoxModel<ActorInfo> actorListModel = new DefaultComboBoxModel<ActorInfo>();

	private DefaultComboBoxModel<CoopModelInfo> coopListModel = new DefaultComboBoxModel<CoopModelInfo>();

	/**
	 * Rebuilt by updateCoopInstances; the selection in the list that shows it drives the role
	 * combo.
	 */
	private DefaultListModel<CoopModelInstanceInfo> coopInstancesListModel = new DefaultListModel<CoopModelInstanceInfo>();

	/**
	 * When checked, instance queries pass the selected model's id as a filter; when unchecked they
	 * pass -1.
	 */
	private JCheckBox showSelectedModelOnly;

	private JList<CoopModelInstanceInfo> coopInstancesList = new JList<CoopModelInstanceInfo>();

	/**
	 * Holds only the roles of the selected coop instance's model, filled by updateRoleList.
	 */
	private DefaultComboBoxModel<Role> roleListModel = new DefaultComboBoxModel<Role>();

	private DefaultListModel<RoleModelInstanceInfo> roleInstancesListModel = new DefaultListModel<RoleModelInstanceInfo>();

	/**
	 * Same filtering scheme as showSelectedModelOnly, keyed by the selected role's id.
	 */
	private JCheckBox showSelectedRoleOnly;

	private JList<RoleModelInstanceInfo> roleInstancesList = new JList<RoleModelInstanceInfo>();

	/**
	 * Private so that construction goes through getInstance. The panes must be built before
	 * updateCoopModels and updateActorList run, because those updates fire itemStateChanged, which
	 * reads showSelectedModelOnly and coopInstancesList, both created by the pane builders.
	 */
	private EngineDialog(TMGUI parent) {
		super(parent, "Engine Manager");
		setIconImage(Icons.ENGINE_SMALL_IMAGE);

		this.parent = parent;

		engine = parent.getEngine();

		// Escape posts WINDOW_CLOSING, just like the title-bar close button. With JDialog's
		// default HIDE_ON_CLOSE this only hides the dialog, while the Close manager button
		// disposes it; in both cases the static instance stays set.
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(EngineDialog.this,
						WindowEvent.WINDOW_CLOSING));
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		add(createActorPane(), BorderLayout.NORTH);

		add(createCoopModelPane(), BorderLayout.CENTER);

		JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				createCoopInstancesPane(), createRolesPane());

		JPanel untenPanel = new JPanel(new BorderLayout());

		untenPanel.add(splitter, BorderLayout.CENTER);
		untenPanel.add(createFooterPanel(), BorderLayout.SOUTH);

		add(untenPanel, BorderLayout.SOUTH);

		// No model is requested here, but DefaultComboBoxModel auto-selects the first element
		// added to an empty model. That selection fires itemStateChanged, which loads the
		// instances of the first model right away.
		updateCoopModels(-1);
		updateActorList(null);

		// Sizes the window after the lists and info texts are filled, so their content counts
		// toward the preferred size.
		pack();
		setLocationRelativeTo(parent);

	}

	private JPanel createActorPane() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(INSET, INSET, INSET, INSET);

		JPanel result = new JPanel(gbl);

		TitledBorder titleBorder = new TitledBorder("Actor");
		titleBorder.setTitlePosition(TitledBorder.ABOVE_TOP);

		result.setBorder(new CompoundBorder(insetBorder, titleBorder));

		GridHelper.addToGrid(result, new JLabel("Select or create actor:"),
				gbc, 0, 0, 1, 1, 0, 0);

		JComboBox<ActorInfo> cbActors = new JComboBox<ActorInfo>(
				actorListModel);
		// Actor selections reach itemStateChanged but are ignored there; the current choice is
		// read only when an action needs an actor.
		cbActors.addItemListener(this);

		GridHelper.addToGrid(result, cbActors, gbc, 1, 0, 1, 1, 1, 0);

		JButton createActorBtn = createButton("Create ...", Cmd.acCreateActor);
		GridHelper.addToGrid(result, createActorBtn, gbc, 2, 0, 1, 1, 0, 0);

		return result;
	}

	private JPanel createCoopModelPane() {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(INSET, INSET, INSET, INSET);

		JPanel result = new JPanel(gbl);

		TitledBorder titleBorder = new TitledBorder("Cooperation model");
		titleBorder.setTitlePosition(TitledBorder.ABOVE_TOP);

		result.setBorder(new CompoundBorder(insetBorder, titleBorder));

		GridHelper.addToGrid(result, new JLabel("Select or upload model:"),
				gbc, 0, 0, 1, 1, 0, 0);

		JComboBox<CoopModelInfo> cbCoopModels = new JComboBox<CoopModelInfo>(
				coopListModel);
		cbCoopModels.addItemListener(this);

		GridHelper.addToGrid(result, cbCoopModels, gbc, 1, 0, 1, 1, 1, 0);

		uploadButton = createButton("Upload ...", Cmd.acUploadModel);
		GridHelper.addToGrid(result, uploadButton, gbc, 2, 0, 1, 1, 0, 0);

		GridHelper.addToGrid(result, new JSeparator(), gbc, 0, 1, 3, 1);

		GridHelper.addToGrid(result, new JLabel("Info:"), gbc, 0, 2, 1, 1, 0, 0);

		// Disabled, non-editable and non-focusable, so the area only displays text. The blank
		// lines give it several rows of preferred height, so pack reserves room before any info is
		// shown.
		taCoopModel.setEnabled(false);
		taCoopModel.setEditable(false);
		taCoopModel.setFocusable(false);
		taCoopModel.setText("\r\n\r\n\r\n");

		GridHelper.addToGrid(result, taCoopModel, gbc, 1, 2);

		JButton instantiateBtn = createButton("Instantiate", Cmd.acInstantiateCoop);
		GridHelper.addToGrid(result, instantiateBtn, gbc, 2, 2, 1, 1, 0, 0);

		return result;
	}

	private JPanel createFooterPanel() {
		// One row of three equal-width cells with an empty label in the middle, which keeps the
		// two buttons at opposite ends.
		GridLayout layout = new GridLayout(1, 3, 5, 5);

		JPanel result = new JPanel(layout);

		result.setBorder(new EmptyBorder(5, 5, 5, 5));

		JButton btnReset = new JButton("Reset engine");
		btnReset.setIcon(Icons.RESET);
		
		JButton btnClose = new JButton("Close manager");
		btnClose.setIcon(Icons.ACCEPT);

		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Releases the window but leaves instance set, so getInstance keeps returning this
				// same dialog object.
				dispose();
			}
		});

		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showOptionDialog returns the index of the chosen button. "Yes" at index 0 equals
				// YES_OPTION, while "No" (1) or closing the prompt (-1) changes nothing; "No" is
				// preselected.
				String[] ObjButtons = { "Yes", "No" };
				int PromptResult = JOptionPane.showOptionDialog(null,
						"Are you sure you want to reset the engine? \n"
								+ "All instances and models will be thoroughly removed.",
						"Engine reset", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, ObjButtons,
						ObjButtons[1]);
				if (PromptResult == JOptionPane.YES_OPTION) {
					// The parent builds the new engine. Clearing instance makes the next
					// getInstance create a fresh dialog loaded from that engine, and this dialog
					// is disposed rather than reused.
					engine = parent.resetEngine();
					instance = null;
					dispose();
				}
			}
		});

		result.add(btnReset);
		result.add(new JLabel(""));
		result.add(btnClose);

		return result;
	}

	private JButton createButton(String caption, Cmd action) {
		JButton result = new JButton(caption);
		// The action command is the Cmd label, and this dialog is the listener, so a click runs
		// the matching case in actionPerformed.
		result.setActionCommand(action.name);
		result.addActionListener(this);

		return result;
	}

	private JPanel createCoopInstancesPane() {
		JPanel result = new JPanel(new BorderLayout());
		TitledBorder titleBorder = new TitledBorder("Coop model instances");
		titleBorder.setTitlePosition(TitledBorder.ABOVE_TOP);

		result.setBorder(new CompoundBorder(insetBorder, titleBorder));

		showSelectedModelOnly = new JCheckBox("Instances of selected model only");
		// Filtering is on by default, so only instances of the model shown in the combo are listed
		// at first.
		showSelectedModelOnly.setSelected(true);
		showSelectedModelOnly.setActionCommand(Cmd.acSelectedModelOnly.name);
		showSelectedModelOnly.addActionListener(this);
		result.add(showSelectedModelOnly, BorderLayout.NORTH);

		coopInstancesList.setModel(coopInstancesListModel);
		coopInstancesList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		coopInstancesList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still being dragged and
				// reacts only to the final one.
				if (!e.getValueIsAdjusting()) {
					CoopModelInstanceInfo cmiInfo = coopInstancesList
							.getSelectedValue();

					if (cmiInfo != null) {
						// The text shows teamInstanceId, while selection matching, View and the
						// role calls use the instance's id field.
						String info = "Name: " + cmiInfo.modelInfo.name
								+ ", instID=" + cmiInfo.teamInstanceId + "\r\n";
						info += "Created: " + df.format(cmiInfo.created)
								+ "\r\n";
						info += "Effective: "
								+ df.format(cmiInfo.infoEffective);

						taCoopInstance.setText(info);

						// Refills the role combo from the instance's model. The first role added
						// is auto-selected, and through itemStateChanged this loads that role's
						// instances.
						updateRoleList(cmiInfo.modelInfo);
					} else {
						// Reached when the list is cleared or refilled without a match, so stale
						// instance info, roles and role instances are wiped.
						taCoopInstance.setText("\r\n\r\n");
						updateRoleList(null);
						roleInstancesListModel.clear();
					}
				}
			}
		});

		JScrollPane scrollPane = new JScrollPane(coopInstancesList);
		result.add(scrollPane, BorderLayout.CENTER);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(INSET, INSET, INSET, INSET);
		gbc.weightx = 1;
		gbc.weighty = 1;

		JPanel coopInstBottomPane = new JPanel(gbl);

		taCoopInstance.setEnabled(false);
		taCoopInstance.setEditable(false);
		taCoopInstance.setFocusable(false);
		taCoopInstance.setText("\r\n\r\n\r\n");

		GridHelper.addToGrid(coopInstBottomPane, taCoopInstance, gbc, 0, 0, 3,
				1);

		JButton btnOpenInst = createButton("View", Cmd.acViewTeamInstance);
		GridHelper.addToGrid(coopInstBottomPane, btnOpenInst, gbc, 1, 1);

		JButton btnKillInst = createButton("Kill instance",
				Cmd.acKillTeamInstance);
		GridHelper.addToGrid(coopInstBottomPane, btnKillInst, gbc, 2, 1);

		result.add(coopInstBottomPane, BorderLayout.SOUTH);

		return result;
	}

	private JPanel createRolesPane() {
		JPanel result = new JPanel(new BorderLayout());

		TitledBorder titleBorder = new TitledBorder("Roles");
		titleBorder.setTitlePosition(TitledBorder.ABOVE_TOP);

		result.setBorder(new CompoundBorder(insetBorder, titleBorder));

		JPanel rolesSelectPane = new JPanel(new BorderLayout(INSET, INSET));
		rolesSelectPane.setBorder(insetBorder);

		JLabel rolesLabel = new JLabel("Roles: ");
		rolesSelectPane.add(rolesLabel, BorderLayout.WEST);

		JComboBox<Role> rolesComboBox = new JComboBox<Role>(roleListModel);
		rolesComboBox.addItemListener(this);
		rolesSelectPane.add(rolesComboBox, BorderLayout.CENTER);

		JButton instRoleButton = createButton("Instantiate",
				Cmd.acInstantiateRole);
		rolesSelectPane.add(instRoleButton, BorderLayout.EAST);

		result.add(rolesSelectPane, BorderLayout.NORTH);

		JPanel rolesInstPane = new JPanel(new BorderLayout(INSET, INSET));
		TitledBorder titledBorder = new TitledBorder("Role instances");
		titledBorder.setTitlePosition(TitledBorder.ABOVE_TOP);

		rolesInstPane.setBorder(new CompoundBorder(insetBorder, titledBorder));

		showSelectedRoleOnly = new JCheckBox("Instances of selected role only");
		// Off by default, so every role instance of the selected coop instance is listed
		// regardless of the role chosen.
		showSelectedRoleOnly.setSelected(false);
		showSelectedRoleOnly.setActionCommand(Cmd.acSelectedRoleOnly.name);
		showSelectedRoleOnly.addActionListener(this);
		rolesInstPane.add(showSelectedRoleOnly, BorderLayout.NORTH);

		// Replaces the list made by the field initializer. The model, the listener and the later
		// reads in actionPerformed all use this new list, which is also the one added to the pane.
		roleInstancesList = new JList<RoleModelInstanceInfo>();
		roleInstancesList.setModel(roleInstancesListModel);
		roleInstancesList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		roleInstancesList.setBorder(insetBorder);

		roleInstancesList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					RoleModelInstanceInfo rmiInfo = roleInstancesList.getSelectedValue();

					if (rmiInfo != null) {
						String info = "Name: " + rmiInfo.roleName
								+ ", ID=" + rmiInfo.id + "\r\n";
						info += "Created: " + df.format(rmiInfo.created)
								+ "\r\n";
						info += "Effective: " + df.format(rmiInfo.infoEffective);

						taRoleInstance.setText(info);

					} else {
						// With no selection, the role info area is reset to blank lines.
						taRoleInstance.setText("\r\n\r\n");
					}
				}
			}
		});

		rolesInstPane.add(roleInstancesList, BorderLayout.CENTER);

		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(INSET, INSET, INSET, INSET);
		gbc.weightx = 1;
		gbc.weighty = 1;

		JPanel roleInstBottomPane = new JPanel(gbl);

		taRoleInstance.setEnabled(false);
		taRoleInstance.setEditable(false);
		taRoleInstance.setFocusable(false);
		taRoleInstance.setText("\r\n\r\n\r\n");
		
		GridHelper.addToGrid(roleInstBottomPane, taRoleInstance, gbc, 0, 0, 3, 1);
		
		JButton btnOpenInst = createButton("Connect", Cmd.acViewRoleInstance);
		GridHelper.addToGrid(roleInstBottomPane, btnOpenInst, gbc, 1, 1);

		JButton btnKillInst = createButton("Kill instance",
				Cmd.acKillRoleInstance);
		GridHelper.addToGrid(roleInstBottomPane, btnKillInst, gbc, 2, 1);

		rolesInstPane.add(roleInstBottomPane, BorderLayout.SOUTH);

		result.add(rolesInstPane, BorderLayout.CENTER);
		return result;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A combo change fires DESELECTED for the old item and SELECTED for the new one, and only
		// SELECTED is handled. Emptying a combo fires only DESELECTED, so it triggers nothing
		// here.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			Object item = e.getItem();

			if (item instanceof CoopModelInfo) {
				CoopModelInfo cmInfo = (CoopModelInfo) item;

				String info = "Name: " + cmInfo.name + ", ID=" + cmInfo.id
						+ "\r\n";
				// The roles are joined with ", ", so a model whose roles print as A and B yields
				// "Roles: A, B".
				info += "Roles: "
						+ cmInfo.roles.stream().map(Object::toString)
								.collect(Collectors.joining(", "));

				taCoopModel.setText(info);

				// -1 preselects no instance. Refilling the list clears its selection, which
				// through the list listener empties the role combo and the role instances.
				updateCoopInstances(cmInfo.id, -1);
				// Resizes the window to fit the new info text.
				pack();
			}

			if (item instanceof Role) {
				Role role = (Role) item;

				// This requires a selected coop instance. Roles are only filled from the instance
				// list's selection listener, which guarantees one and empties them without one.
				int teamInstanceId = coopInstancesList.getSelectedValue().id;

				updateRoleInstances(teamInstanceId, role.getId(), -1);

				pack();
			}

			// Actor selections need no immediate action.
			if (item instanceof ActorInfo) {

			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// valueOf throws IllegalArgumentException for a command that names no constant; every
		// component wired to this method gets its command from a Cmd label.
		Cmd command = Cmd.valueOf(e.getActionCommand());

		switch (command) {
		case acCreateActor:
			// The default name is the OS user name, with a random UUID when that property is
			// missing.
			String username = System.getProperty("user.name");
			username = username != null ? username : UUID.randomUUID()
					.toString();

			// Keeps only the text before the first space, so "ab cd" becomes "ab".
			if (username.contains(" ")) {
				username = username.substring(0, username.indexOf(" "));
			}

			final JTextField nameField = new JTextField(username);

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(INSET, INSET, INSET, INSET);
			
			JPanel panel = new JPanel(gbl);


			GridHelper.addToGrid(panel, new JLabel("Please enter a name:"),
					gbc, 0, 0, 2, 1);
			GridHelper.addToGrid(panel, nameField, gbc, 0, 1);

			JButton random = new JButton("Random");
			random.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Builds a name from the syllable file "fantasy.syl". If an IOException
						// occurs, an error dialog appears and the field keeps its current text.
						NameGenerator generator = new NameGenerator(
								"fantasy.syl");
						String username = generator.compose(3);
						nameField.setText(username);
					} catch (IOException e1) {
						CustomErrorDialog.showDialog("Name generator error",
								"Unfortunately, no random name could be generated.", e1);
					}
				}
			});

			GridHelper.addToGrid(panel, random, gbc, 1, 1, 1, 1, 0, 0);

			GridHelper.addToGrid(panel, new JSeparator(), gbc, 0, 2, 2, 1);

			int result = JOptionPane.showConfirmDialog(this, panel,
					"Create new actor", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);

			// Cancel and closing the dialog both abort.
			if (result != JOptionPane.OK_OPTION)
				return;

			// Trimming makes a whitespace-only entry empty, so the length check below rejects it.
			username = nameField.getText().trim();

			if (username.length() < 1) {
				JOptionPane.showMessageDialog(this, "Actor name too short!",
						"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Duplicate names are caught by an exact-name lookup before the actor is created.
			if (engine.getActorByName(username) != null) {
				JOptionPane.showMessageDialog(this,
						"Actor name already exists!", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			final ActorInfo actor = engine.createActor(username);
			// Rebuilds the combo and selects the new actor by id.
			updateActorList(actor);
			break;
		case acUploadModel:
			JFileChooser fc = new JFileChooser();
			FileNameExtensionFilter defaultFilter = new FileNameExtensionFilter(
					"Team model (*.xml)", "xml");
			fc.addChoosableFileFilter(defaultFilter);
			fc.addChoosableFileFilter(new FileNameExtensionFilter(
					"Zipped cooperation model (*.zip)", "zip"));
			fc.setFileFilter(defaultFilter);

			JPanel panAccessory = new JPanel(new BorderLayout());
			// The validation flag sits in the chooser's accessory panel, is on by default, and is
			// read only after the chooser closes with approval.
			JCheckBox cbValidation = new JCheckBox("Enable validation", true);
			panAccessory.add(cbValidation, BorderLayout.SOUTH);
			fc.setAccessory(panAccessory);

			File workingDirectory = Tools.getWorkingDir();

			fc.setCurrentDirectory(workingDirectory);

			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {

					boolean doValidate = cbValidation.isSelected();

					ModelDocumentProvider modelDocumentProvider = ModelDocumentProvider
							.fromFile(fc.getSelectedFile());

					Document doc = modelDocumentProvider
							.getTeamModel(doValidate);

					// Only the first "roles" element is read. Each of its element children names a
					// role model file through its "file" attribute, while text and comment nodes
					// fail the Element check below and are skipped. A team document without a
					// roles element makes item(0) null, and the resulting exception is reported as
					// a Load error.
					NodeList roleNodes = doc.getElementsByTagName("roles")
							.item(0).getChildNodes();

					List<Element> roleModels = new ArrayList<Element>();

					for (int i = 0; i < roleNodes.getLength(); i++) {
						Node roleNode = roleNodes.item(i);

						if (roleNode instanceof Element) {
							// Each role file is resolved through the same provider with the same
							// validation flag, whether the source is a single XML file or a zip.
							Document roleDoc = modelDocumentProvider
									.getRoleModel(
											((Element) roleNode)
													.getAttribute("file"),
											doValidate);
							roleModels.add(roleDoc.getDocumentElement());
						}
					}
					// The role roots are passed in document order together with the team root, and
					// the engine returns the new model's id.
					int newCoopModelId = engine.loadCoopModel(
							doc.getDocumentElement(),
							roleModels.toArray(new Element[roleModels.size()]));

					// Selecting the new model fires itemStateChanged, which reloads the instance
					// list for it.
					updateCoopModels(newCoopModelId);

					// An optional tmscript section instantiates the model and
					// creates the listed actors and role instances
					NodeList scriptRootNodes = doc
							.getElementsByTagName("tmscript");
					// Only the first tmscript element is executed, and its children run in
					// document order. A newActor must appear before any newRoleInst that names it,
					// because actors and roles are looked up by name when each step runs.
					if (scriptRootNodes.getLength() > 0) {

						int scriptCoopInstId = engine
								.instantiateCoopModel(newCoopModelId);

						// Preselecting the new instance fills the role combo through the list
						// selection listener before the script's role instances are created.
						updateCoopInstances(newCoopModelId, scriptCoopInstId);

						parent.showTeamModelInstance(scriptCoopInstId);

						parent.showBindingsViewer(scriptCoopInstId);

						NodeList scriptNodes = scriptRootNodes.item(0)
								.getChildNodes();

						for (int i = 0; i < scriptNodes.getLength(); i++) {
							Node scriptNode = scriptNodes.item(i);

							if (scriptNode instanceof Element) {
								Element scriptElement = (Element) scriptNode;

								String elementName = scriptElement.getNodeName();

								if (elementName.equals("newActor")) {
									ActorInfo scriptActor = engine.createActor(scriptElement.getAttribute("name"));
									updateActorList(scriptActor);
								}

								if (elementName.equals("newRoleInst")) {
									// If the actor or role name is not found, the lookup yields
									// null and the following call throws into the Load error
									// handler. Any steps the script has already completed are not
									// undone here.
									ActorInfo scriptRoleActor = engine
											.getActorByName(scriptElement
													.getAttribute("actor"));

									CoopModelInfo cmInfo = engine
											.getCoopModelInfo(newCoopModelId);

									RoleInfo rInfo = cmInfo
											.getRoleInfo(scriptElement
													.getAttribute("name"));

									int roleInstId = engine
											.instantiateRoleModel(
													scriptRoleActor.id,
													scriptCoopInstId, rInfo.id);

									// Selects the new role instance if the current role filter
									// includes it, then opens its view for the scripted actor.
									updateRoleInstances(scriptCoopInstId,
											rInfo.id, roleInstId);
									parent.showRoleModelInstance(scriptRoleActor,
											scriptCoopInstId, rInfo, roleInstId);

								}
							}
						}

					}

				} catch (SAXParseException spe) {
					// Caught ahead of SAXException, its superclass. Otherwise the broader clause
					// would match first, and Java rejects the narrower clause as unreachable.
					Tools.showSaxParseException(this, spe);
				} catch (SAXException se) {
					final Exception innerEx = se.getException();
					// A SAXException that wraps a Xerces XMLParseException gets the dedicated
					// display from Tools; any other wrapped cause goes to the validation dialog.
					if (innerEx instanceof XMLParseException) {
						Tools.showXmlParseException(this, (XMLParseException) innerEx);
					} else {

						CustomErrorDialog.showDialog(
								"Validation error",
								"Your model files could not be validated. Error was: "
										+ se, se.getException());
					}
				} catch (Exception ex) {

					// Every other failure, including missing elements and failed lookups during
					// the script, is shown with its stack trace as text.
					CustomErrorDialog
							.showDialog(
									"Load error",
									"Unfortunately, there was an error during loading your files. "
											+ "The details of this error might help to find the reason.",
									CustomErrorDialog.stackTraceToString(ex));
				}
			}
			break;
		case acInstantiateCoop:
			// Instantiates whichever model the combo currently shows.
			CoopModelInfo coopModelInfo = (CoopModelInfo) coopListModel
					.getSelectedItem();

			int coopId = coopModelInfo.id;

			try {
				int coopInstId = engine.instantiateCoopModel(coopId);
				// Selecting the new instance cascades into the role combo through the list
				// listener; then the instance and binding views are opened for it.
				updateCoopInstances(coopId, coopInstId);
				
				parent.showTeamModelInstance(coopInstId);
				parent.showBindingsViewer(coopInstId);
				
				
			} catch (Exception ex) {

				CustomErrorDialog
						.showDialog(
								"Instantiation error",
								"Unfortunately, there was an error during instantiation of the cooperation model. "
										+ "The details of this error might help to find the reason.",
								CustomErrorDialog.stackTraceToString(ex));
			}
			break;
		case acSelectedModelOnly:
			// Re-runs the query so the checkbox toggle takes effect. When it is unchecked,
			// updateCoopInstances passes -1 instead of this id.
			coopId = ((CoopModelInfo) coopListModel.getSelectedItem()).id;
			updateCoopInstances(coopId, -1);
			break;
		case acViewTeamInstance:
			CoopModelInstanceInfo cmInstInfo = coopInstancesList
					.getSelectedValue();
			// Passes the id field, the same key the role calls use for a team instance.
			parent.showTeamModelInstance(cmInstInfo.id);
			break;
		case acKillTeamInstance:
			CoopModelInstanceInfo cmiInfo = coopInstancesList.getSelectedValue();
			if (cmiInfo != null) {
				engine.doKillTeamInstance(cmiInfo.teamInstanceId);
				JOptionPane.showMessageDialog(
						this,
						"Will be implemented later. "
								+ "You might want to completely reset the engine...",
						"Unimplemented function",
						JOptionPane.INFORMATION_MESSAGE);
			}
			break;
		case acInstantiateRole:
			// The role is null when the role combo is empty, and then nothing happens.
			Role role = (Role) roleListModel.getSelectedItem();

			if (role != null) {
				int roleId = role.getId();
				int coopModelInstanceId = coopInstancesList.getSelectedValue().id;
				// The acting actor is whatever the actor combo currently shows.
				ActorInfo actorInfo = (ActorInfo) actorListModel.getSelectedItem();

				try {
					int roleInstId = engine.instantiateRoleModel(
							actorInfo.id,
							coopModelInstanceId, roleId);
					// Reloads the role instances with the new one selected, then opens its view.
					updateRoleInstances(coopModelInstanceId, roleId, roleInstId);
					
					parent.showRoleModelInstance(actorInfo,
							coopModelInstanceId, role.getInfo(), roleInstId);
				} catch (Exception ex) {

					CustomErrorDialog
							.showDialog(
									"Instantiation error",
									"Unfortunately, there was an error during instantiation of the role model. "
											+ "The details of this error might help to find the reason.",
									ex);
				}

			}
			break;
		case acSelectedRoleOnly:
			// Re-reads the current role and coop instance so the toggled role filter applies to
			// the same query.
			int roleModelId = ((Role) roleListModel.getSelectedItem()).getId();
			int teamInsId = coopInstancesList.getSelectedValue().id;
			
			updateRoleInstances(teamInsId, roleModelId, -1);
			
			break;
		case acViewRoleInstance:
			int coopModelInstId = coopInstancesList.getSelectedValue().id;
			RoleModelInstanceInfo rmInstInfo = roleInstancesList.getSelectedValue();
			ActorInfo actInfo = (ActorInfo) actorListModel.getSelectedItem();
			
			// Rebuilds a RoleInfo from the role name and role id stored on the instance. The actor
			// passed is the one selected in the actor combo.
			parent.showRoleModelInstance(actInfo, coopModelInstId, new RoleInfo(rmInstInfo.roleName,
					rmInstInfo.roleId), rmInstInfo.id);

			break;
		case acKillRoleInstance:

			RoleModelInstanceInfo rmiInfo = roleInstancesList.getSelectedValue();
			int teamInstId = coopInstancesList.getSelectedValue().id;
			
			if (rmiInfo != null) {
				engine.doKillRoleInstance(teamInstId, rmiInfo.id);
				JOptionPane.showMessageDialog(this,
						"Will be implemented later.", "Unimplemented function",
						JOptionPane.INFORMATION_MESSAGE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the combo in the engine's order. If newActor is null or matches no id, the first
	 * actor stays selected, because DefaultComboBoxModel selects the first element added to an
	 * empty model.
	 */
	private void updateActorList(ActorInfo newActor) {
		List<ActorInfo> actors = engine.getActors();

		actorListModel.removeAllElements();

		for (ActorInfo actor : actors) {
			actorListModel.addElement(actor);

			if (newActor != null && actor.id == newActor.id) {
				actorListModel.setSelectedItem(actor);
			}
		}
	}

	/**
	 * Each selection, automatic or explicit, fires itemStateChanged. With models 1, 2, 3 and
	 * idToSelect 3, model 1 is auto-selected and its instances load, then model 3 is selected and
	 * the list reloads for 3.
	 */
	private void updateCoopModels(int idToSelect) {
		List<CoopModelInfo> modelInfos = engine.getCoopModels();

		coopListModel.removeAllElements();

		for (Iterator<CoopModelInfo> iterator = modelInfos.iterator(); iterator
				.hasNext();) {
			CoopModelInfo cmi = iterator.next();
			coopListModel.addElement(cmi);

			if (cmi.id == idToSelect) {
				coopListModel.setSelectedItem(cmi);
			}
		}
	}

	private void updateCoopInstances(int coopId, int coopInstId) {
		// For example, with the checkbox unchecked the engine receives -1 whatever coopId is.
		int filter = showSelectedModelOnly.isSelected() ? coopId : -1;

		List<CoopModelInstanceInfo> infos = engine
				.getCoopInstances(filter);

		// Clearing drops the list selection, which fires the listener's empty branch and wipes the
		// role side before the list is refilled.
		coopInstancesListModel.clear();

		CoopModelInstanceInfo newInfo = null;

		for (CoopModelInstanceInfo cmiInfo : infos) {
			coopInstancesListModel.addElement(cmiInfo);

			if (cmiInfo.id == coopInstId) {
				newInfo = cmiInfo;
			}
		}

		// If no id matched, newInfo stays null, indexOf returns -1 and nothing is selected. A
		// match fires the selection listener, which refills the roles.
		int newIndex = coopInstancesListModel.indexOf(newInfo);
		if (newIndex >= 0)
			coopInstancesList.setSelectedIndex(newIndex);

		pack();
	}

	/**
	 * Emptying the combo fires only DESELECTED, which itemStateChanged ignores. Adding the first
	 * role auto-selects it, which already loads its instances; setSelectedItem with that same item
	 * then fires no further event.
	 */
	private void updateRoleList(CoopModelInfo cmi) {
		this.roleListModel.removeAllElements();

		if (cmi != null) {
			List<Role> roles = cmi.roles;

			for (Role role : roles) {
				roleListModel.addElement(role);
			}

			if (!roles.isEmpty()) {
				roleListModel.setSelectedItem(roleListModel.getElementAt(0));
			}
		}
	}

	private void updateRoleInstances(int coopModelInstanceId, int roleId,
			int roleInstId) {
		// With the role filter off, -1 requests every role instance of the coop instance.
		int filter = showSelectedRoleOnly.isSelected() ? roleId : -1;

		List<RoleModelInstanceInfo> infos = engine.getRoleModelInstances(
				coopModelInstanceId, filter);

		roleInstancesListModel.clear();
		
		RoleModelInstanceInfo newInfo = null;
		
		for (RoleModelInstanceInfo rmiInfo : infos) {
			roleInstancesListModel.addElement(rmiInfo);
			if (rmiInfo.id == roleInstId) {
				newInfo = rmiInfo;
			}
		}
		
		int newIndex = roleInstancesListModel.indexOf(newInfo);
		// The selection appears only if the requested instance passed the filter. Unlike
		// updateCoopInstances, this method does not repack; callers in itemStateChanged do that
		// themselves.
		if (newIndex >= 0)
			roleInstancesList.setSelectedIndex(newIndex);

	}

	/**
	 * Created on first request and cleared only by a confirmed engine reset.
	 */
	private static EngineDialog instance = null;

	private JButton uploadButton;

	/**
	 * The parent passed on the first call fixes the owner and the engine. Later parent arguments
	 * are ignored until a reset clears instance.
	 */
	public static EngineDialog getInstance(TMGUI parent) {
		if (instance == null) {
			instance = new EngineDialog(parent);
		}

		return instance;
	}
}
