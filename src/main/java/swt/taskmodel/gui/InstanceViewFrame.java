/*
 * An internal frame that shows one model instance as two graph panels, a task tree and a syntactic
 * tree, with an optional work list of command buttons, an event log and an info label. The
 * constructor registers the frame as state and structure listener on the instance, builds both
 * visualization trees from one AncestryInfo, creates every component once and then assembles them.
 * Radio buttons and check boxes all route to actionPerformed, which rebuilds the content pane from
 * the current control states. Work list buttons send commands to the engine and notify the
 * coordinator, while the listener callbacks repaint the graphs, rebuild the work list and append
 * to the log.
 */
package swt.taskmodel.gui;

import io.github.bonigarcia.dualsub.gui.CustomErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.ActorInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.infrastructure.IModelStateListener;
import swt.taskmodel.common.instance.infrastructure.IModelStructureListener;
import swt.taskmodel.gui.actions.PackAction;
import swt.taskmodel.gui.stuff.GridHelper;
import swt.taskmodel.gui.stuff.Icons;
import swt.taskmodel.gui.visualization.AncestryInfo;
import swt.taskmodel.gui.visualization.GraphPanel;
import swt.taskmodel.gui.visualization.ModelController;
import swt.taskmodel.gui.visualization.VisTree;

/**
 * Both graph panels receive this frame as their ModelController.
 */
public class InstanceViewFrame extends JInternalFrame 
	implements IModelStateListener, IModelStructureListener, ModelController, ActionListener {

	private static final long serialVersionUID = 4965848369349239783L;
	
	/**
	 * The displayed instance; its id goes into every engine command and into the info label.
	 */
	private ModelInstance modelInstance;
	
	/**
	 * Built from the task instance tree; kept for the frame's lifetime and re-inserted into each
	 * rebuilt layout.
	 */
	private GraphPanel panJUNGcompact; 
	/**
	 * Built from the instance's syntactic tree; kept and reused the same way as the compact panel.
	 */
	private GraphPanel panJUNGsyn; 
	
	private JPanel btnPanel;
	private JScrollPane btnScrollPanel;
	
	private JTextArea logTextArea;
	private JScrollPane logTextAreaScrollPane;
	private ActorInfo actorInfo;
	
	
	private int coopModelInstanceId;
	/**
	 * A value of -1 marks a team view, which commandInstance refuses; the info label shows this id
	 * only when it is at least 0.
	 */
	private int roleModelInstanceId;
	private ITMEngine engine;
	private JRadioButton rbTree;
	private JRadioButton rbSynTree;
	private JRadioButton rbBoth;
	private ButtonGroup group;
	private JCheckBox cbInfo;
	private JCheckBox cbIds;
	private JCheckBox cbWorkList;
	private JCheckBox cbLog;
	
	/**
	 * Created once and re-added at the bottom of every content pane that updateMainPane builds.
	 */
	private JComponent controlPane;

	/**
	 * True exactly when an actor was given; it decides whether work list buttons are built and is
	 * passed to both graph panels.
	 */
	private boolean isInteractive;

	private JLabel infoLabel;

	private AncestryInfo ancestryInfo;

	private FrameCoordinator coordinator;
	
	

	public InstanceViewFrame(FrameCoordinator coordinator, ITMEngine engine, ActorInfo actorInfo, int coopModelInstanceId, int roleModelInstanceId, ModelInstance modelInstance) throws Exception{
		// The title gets " - " and the actor name only for actor frames; the four flags make the
		// frame resizable, closable, maximizable and iconifiable.
		super(modelInstance.getName() + ((actorInfo != null) ? (" - " + actorInfo.name) : ""), true, true, true, true);
		
		this.coordinator = coordinator;	
		
		this.setFrameIcon(actorInfo == null ? Icons.TEAM : Icons.randomUser());
		
		this.isInteractive = actorInfo != null;
		this.actorInfo = actorInfo;
		this.engine = engine;
		this.coopModelInstanceId = coopModelInstanceId;
		this.roleModelInstanceId = roleModelInstanceId;
		this.modelInstance = modelInstance;
		modelInstance.addStateListener(this);
		modelInstance.addStructureListener(this);

		// Guards, cooperation instance and role instance go into one AncestryInfo, which both
		// trees share and onStructureChanged reuses.
		List<IExecutionGuard> executionGuards = engine.getExecutionGuards(coopModelInstanceId);
		
		CoopModelInstance coopModelInstance = engine.getCoopModelInstance(coopModelInstanceId);
		RoleModelInstance roleModelInstance = coopModelInstance.getRoleModelInstance(roleModelInstanceId);
		ancestryInfo = new AncestryInfo(engine, coopModelInstance, roleModelInstance, executionGuards);
		
		VisTree modelVisTree = VisTree.fromInstance(modelInstance, ancestryInfo);
		VisTree modelVisTreeSyn = VisTree.fromSynTree(modelInstance.getSynTree(), ancestryInfo);

		// Borrows a label's font and is read-only and transparent so it reads like a label; it
		// starts with one line of text.
		logTextArea = new JTextArea("Ready.\n",5,5);
		logTextArea.setFont(new JLabel().getFont());
		logTextArea.setEditable(false);
		logTextArea.setOpaque(false);
		logTextAreaScrollPane = createTitledScrollPane(logTextArea, "Log");
		
		btnPanel = new JPanel();
		btnPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		btnPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		// PAGE_AXIS stacks the work list buttons vertically.
		BoxLayout layout = new BoxLayout(btnPanel, BoxLayout.PAGE_AXIS);
		btnPanel.setLayout(layout);
		btnScrollPanel = createTitledScrollPane(btnPanel, "Work list");
		
		panJUNGcompact = GraphPanel.forTree(modelVisTree, this, isInteractive);
		panJUNGsyn = GraphPanel.forTree(modelVisTreeSyn, this, isInteractive);
		
		// With role id 3 and instance id 7 the label shows "Role instance id: 3" above "TM
		// instance id: 7"; a team frame with role id -1 shows only the second line.
		String infoText = "<html>";
		if( roleModelInstanceId >= 0 ) {
			infoText += "Role instance id: " + roleModelInstanceId + "<br>";
		}
		infoText += "TM instance id: " + this.modelInstance.getId() + "</html>";
		
		infoLabel = new JLabel(infoText);
		infoLabel.setText(infoText);
		infoLabel.setBackground(Color.WHITE);
		infoLabel.setBorder(getTitleSpaceBorder("Info"));
		
		GridBagLayout gridLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		
		controlPane = new JPanel(gridLayout);
		rbTree = new JRadioButton("Task tree");
		rbSynTree = new JRadioButton("Syntactic tree");
		rbBoth = new JRadioButton("Both");
		group = new ButtonGroup();
		group.add(rbTree);
		group.add(rbSynTree);
		group.add(rbBoth);
		rbTree.setSelected(true);
		rbTree.addActionListener(this);
		rbSynTree.addActionListener(this);
		rbBoth.addActionListener(this);
		GridHelper.addToGrid(controlPane, rbTree, constraints, 0, 0, 1, 1, 0, 0);
		GridHelper.addToGrid(controlPane, rbSynTree, constraints, 1, 0, 1, 1, 0, 0);
		GridHelper.addToGrid(controlPane, rbBoth, constraints, 2, 0, 1, 1, 0, 0);
		JButton btnResize = new JButton(new PackAction(this));
		GridHelper.addToGrid(controlPane, btnResize, constraints, 3, 0, 1, 1, 0, 0);
		// This empty label at column 4 is the only grid cell given nonzero values in the last two
		// arguments, separating the view buttons from the check boxes.
		GridHelper.addToGrid(controlPane, new JLabel(""), constraints, 4, 0, 1, 1, 1, 1);
		
		cbInfo = new JCheckBox("Info");
		cbInfo.setSelected(true);
		cbInfo.addActionListener(this);
		cbIds = new JCheckBox("Ids");
		cbIds.setSelected(false);
		cbIds.addActionListener(this);
		cbWorkList = new JCheckBox("Work list");
		cbWorkList.setSelected(false);
		// The work list can only be turned on in interactive frames and starts hidden.
		cbWorkList.setEnabled(isInteractive);
		cbWorkList.addActionListener(this);
		cbLog = new JCheckBox("Log");
		cbLog.setSelected(true);
		cbLog.addActionListener(this);
		
		GridHelper.addToGrid(controlPane, cbIds, constraints, 5, 0, 1, 1, 0, 0);
		GridHelper.addToGrid(controlPane, cbInfo, constraints, 6, 0, 1, 1, 0, 0);
		GridHelper.addToGrid(controlPane, cbWorkList, constraints, 7, 0, 1, 1, 0, 0);
		GridHelper.addToGrid(controlPane, cbLog, constraints, 8, 0, 1, 1, 0, 0);
		
		// The work list is filled before the first layout so the preferred heights used for split
		// ratios reflect its buttons; the first layout packs the frame.
		updateBtnPanel();
		updateMainPane(true);
		changesSomewhere();
	}
	
	/**
	 * Titled border on the outside, 2 by 4 pixels of padding inside it.
	 */
	private static Border getTitleSpaceBorder(String title) {
		Border emptyBorder = BorderFactory.createEmptyBorder(2, 4, 2, 4);
		Border titleBorder = BorderFactory.createTitledBorder(title);
		return BorderFactory.createCompoundBorder(titleBorder,emptyBorder);
	}
	
	/**
	 * Builds a fresh content pane from the current control states; new split panes are created on
	 * every call, so earlier divider positions are not kept.
	 */
	public void updateMainPane(boolean doPack) {
		
		JComponent paneVis = null;
		
		// The button group allows one selection and rbTree starts selected, so paneVis is never
		// left null.
		if(rbTree.isSelected()) {
			paneVis = panJUNGcompact;
		}
		if(rbSynTree.isSelected()) {
			paneVis = panJUNGsyn;
		}
		if(rbBoth.isSelected()) {
			// The resize weight is the compact panel's share of the combined preferred heights:
			// 300 and 100 pixels give 0.75, so three quarters of any extra height goes to the task
			// tree.
			paneVis = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panJUNGcompact, panJUNGsyn);
			((JSplitPane)paneVis).setContinuousLayout(true);
			((JSplitPane)paneVis).setResizeWeight(
					panJUNGcompact.getPreferredSize().getHeight() / 
					(panJUNGcompact.getPreferredSize().getHeight() + 
					 panJUNGsyn.getPreferredSize().getHeight()));
		}
		
		JComponent rightComponent = null;
		
		// With both log and work list on they share a vertical split weighted by preferred
		// heights; with neither on rightComponent stays null.
		if(cbLog.isSelected() && cbWorkList.isSelected() ) {
			JSplitPane splitPaneControl = new JSplitPane(JSplitPane.VERTICAL_SPLIT, btnScrollPanel, logTextAreaScrollPane);
			splitPaneControl.setContinuousLayout(true);
			double rel = btnScrollPanel.getPreferredSize().getHeight() / 
			(btnScrollPanel.getPreferredSize().getHeight() + 
			 logTextAreaScrollPane.getPreferredSize().getHeight());
			splitPaneControl.setResizeWeight(rel);
			
			rightComponent = splitPaneControl;
		}else if(cbLog.isSelected() && !cbWorkList.isSelected()) {
			rightComponent = logTextAreaScrollPane;
		}else if(!cbLog.isSelected() && cbWorkList.isSelected()) {
			rightComponent = btnScrollPanel;
		}
		
		// The info label sits on top of any right-side content, or stands alone when nothing else
		// is shown.
		if( cbInfo.isSelected() ) {
			if( rightComponent != null ) {
				JPanel newRightComponent = new JPanel(new BorderLayout());
				newRightComponent.add(infoLabel, BorderLayout.NORTH);
				newRightComponent.add(rightComponent, BorderLayout.CENTER);
				rightComponent = newRightComponent;
			}
			else { 
				rightComponent = infoLabel;
			}
		}
		
		panJUNGcompact.setShowIds(cbIds.isSelected());
		panJUNGsyn.setShowIds(cbIds.isSelected());
		
		JComponent mainComponent = null;
		if( rightComponent != null ) {
			JSplitPane bigSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, paneVis, rightComponent);
			bigSplitter.setContinuousLayout(true);
			// A weight of 1.0 gives all extra width to the graph side.
			bigSplitter.setResizeWeight(1.0);
			
			mainComponent = bigSplitter;
		}
		else {
			mainComponent = paneVis;
		}
		
		
		JPanel containerPane = new JPanel(new BorderLayout());
		containerPane.add(mainComponent, BorderLayout.CENTER);
		containerPane.add(controlPane, BorderLayout.SOUTH);
		this.setContentPane(containerPane);
		
		// Toggles pass false, so switching views keeps the current frame size.
		if(doPack)pack();
	}
	
	private JScrollPane createTitledScrollPane(JComponent comp, String title) {
		JScrollPane result = new JScrollPane(comp);
		result.setBorder(getTitleSpaceBorder(title));
		return result;	
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		updateMainPane(false);
	}

	public int getModelInstanceId() {
		return modelInstance.getId();
	}

	/**
	 * A closed frame no longer follows its model instance.
	 */
	@Override
	public void dispose() {
		modelInstance.removeListener(this);
		super.dispose();
	}
	

	/**
	 * Clears and refills the work list: each enabled task gets Start and Run buttons, each running
	 * task a Finish button, and each action keeps its own TaskInstance. Non-interactive frames
	 * return at once and leave the panel empty.
	 */
	private void updateBtnPanel() {
		if(!isInteractive)return;
		btnPanel.removeAll();
		
		{
			List<TaskInstance> enabledTasks = modelInstance.getEnabledTaskSet();
			for (final TaskInstance instance : enabledTasks) {
				btnPanel.add(new JButton(new AbstractAction("Start " + instance.getName()) {
					private static final long serialVersionUID = -2450742109663334988L;
					@Override
					public void actionPerformed(ActionEvent e) {
						commandInstance(instance, TaskCommand.start);
					}
				}));
				btnPanel.add(new JButton(new AbstractAction("Run " + instance.getName()) {
					private static final long serialVersionUID = 5266556369349025220L;
					@Override
					public void actionPerformed(ActionEvent e) {
						commandInstance(instance, TaskCommand.run);
					}
				}));
			}
			List<TaskInstance> runningTasks = modelInstance.getRunningTaskSet();
			for (final TaskInstance instance : runningTasks) {
				btnPanel.add(new JButton(new AbstractAction("Finish " + instance.getName()) {
					private static final long serialVersionUID = 8051533596491515495L;
					@Override
					public void actionPerformed(ActionEvent e) {
						commandInstance(instance, TaskCommand.finish);
					}
				}));
			}
		}
		
		
		// An empty list shows a disabled placeholder instead of a blank panel.
		if(btnPanel.getComponentCount() == 0) {
			JLabel message = new JLabel("No worklist items.");
			message.setEnabled(false);
			btnPanel.add(message);
		}
		
		// Needed because the panel may already be on screen when its children change.
		btnPanel.revalidate();
	}
	
	@Override
	public void commandInstance(TaskInstance instance, TaskCommand command) {
		
		// Team frames are built with role id -1 and cannot send commands.
		if( roleModelInstanceId == -1) {
			JOptionPane.showMessageDialog(this, "You can't control team tasks directly.", "Cooperation model", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
		try {
			
			TaskCommandResult result = engine.doTaskInstance(this.actorInfo.id, coopModelInstanceId, roleModelInstanceId, modelInstance.getId(), instance.getId(), command);
			// The coordinator is told about changes right after the call, before any problem
			// dialog, whether or not the command succeeded.
			coordinator.notifyChanges(this);
			if( ! result.ok ) {
				// Turns the problem list's text into one problem per line: [a, b] becomes "a", a
				// line break, then "b".
				String problems = result.getProblems().toString().replace("[", "").replace("]", "").replace(", ", "\r\n");
				JOptionPane.showMessageDialog(this, "There were one or more problems:\r\n\r\n" + problems, "Task command problems", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch( Exception e) {
			// Any exception from the engine or the coordinator ends here and is shown with its
			// details.
			CustomErrorDialog.showDialog("Execution error", "Unfortunately, there was an error during executing a task. \nThe details of this error might help to find the reason.", e);
		}
	}
		

	@Override
	public void onInstanceStarted(TaskInstance instance) {
		// Repaints both graphs, rebuilds the buttons for the new task sets and logs, for example,
		// "Edit[4] started.".
		panJUNGcompact.repaint();
		this.panJUNGsyn.repaint();
		updateBtnPanel();
		logTextArea.append(instance.getName() + "[" + instance.getId() + "] started.\n");
	}

	@Override
	public void onInstanceFinished(TaskInstance instance) {
		// Same refresh as a start, logged as finished.
		panJUNGcompact.repaint();
		this.panJUNGsyn.repaint();
		updateBtnPanel();
		logTextArea.append(instance.getName() + "[" + instance.getId() + "] finished.\n");
	}

	@Override
	public void onStructureChanged(ModelInstance model, TaskInstance instance) throws Exception {
		
		// Rebuilds both trees from this frame's instance with the same ancestry data, then lets
		// each panel apply its new tree.
		VisTree modelVisTree = VisTree.fromInstance(modelInstance, ancestryInfo);
		VisTree modelVisTreeSyn = VisTree.fromSynTree(modelInstance.getSynTree(), ancestryInfo);
		
		panJUNGcompact.updateStructure(model, instance, modelVisTree);
		this.panJUNGsyn.updateStructure(model, instance, modelVisTreeSyn);
	}

	/**
	 * Refreshes both graphs and the work list; the constructor calls it once after the first layout.
	 */
	public void changesSomewhere() {
		updateBtnPanel();
		this.panJUNGcompact.changesSomewhere();
		this.panJUNGcompact.repaint();
		
		this.panJUNGsyn.changesSomewhere();
		this.panJUNGsyn.repaint();
	}

	/**
	 * Highlights the same task in both graph panels.
	 */
	public void highlightBindingTask(TaskInstance taskInstance) {
		this.panJUNGcompact.highlightBindingTask(taskInstance);
		this.panJUNGsyn.highlightBindingTask(taskInstance);
	}
}
