/*
 * Internal frame that shows the contexts of one cooperation model instance as a tree. Each context
 * sits above its variable declarations, bound or unbound. updateContent rebuilds the tree from the
 * context registry when the frame is built, when the Update button is pressed, and when
 * FrameCoordinator broadcasts changes. A single click on a context or binding asks the
 * FrameCoordinator to highlight the matching task in the team or role frame.
 */
package swt.taskmodel.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.CoopModelInstanceInfo;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;

public class BindingsViewer extends JInternalFrame implements ActionListener {
	private static final long serialVersionUID = 7899580499538932905L;
		
	private ContextRegistryRuntime contextRegistryRuntime;
	private BindingsTree bindingsTree;
	private DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode("Root");
	private FrameCoordinator frameCoordinator;
	private CoopModelInstanceInfo coopModelInstanceInfo;

	JButton updateButton = new JButton("Update");
	private ITMEngine engine;
	
	public BindingsViewer(CoopModelInstanceInfo coopModelInstanceInfo, ContextRegistryRuntime contextRegistryRuntime, final FrameCoordinator frameCoordinator) {
		// The title combines the model name and the team instance id; the two trailing trues make
		// the frame resizable and closable.
		super("Contexts of " + coopModelInstanceInfo.modelInfo.name + " (" + coopModelInstanceInfo.teamInstanceId + ")", true, true);
		
		this.coopModelInstanceInfo = coopModelInstanceInfo;
		this.contextRegistryRuntime = contextRegistryRuntime;
		this.frameCoordinator = frameCoordinator;

    	bindingsTree = new BindingsTree(treeRoot);
    	add(new JScrollPane(bindingsTree), BorderLayout.CENTER);
    	
    	// listen for mouse clicks and react to bindings
    	bindingsTree.setRootVisible(false);
    	bindingsTree.addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
    			// Only the first press of a click sequence reacts, so a double click does not
    			// highlight twice.
    			if (e.getClickCount() == 1) {
    				TreePath selPath = bindingsTree.getPathForLocation(e.getX(), e.getY());
    				if (selPath != null) {
    					// A tree row always carries a DefaultMutableTreeNode, because
    					// updateContent builds only those.
    					DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
    					if (clickedNode != null) {
    						Object userObject = clickedNode.getUserObject();
    						if (userObject instanceof ContextRuntime) {
    							ContextRuntime contextRuntime = (ContextRuntime) userObject;
    							frameCoordinator.highlightBindingCoop(coopModelInstanceInfo, contextRuntime);
    						}
    						if (userObject instanceof ContextVariableBinding) {
    							ContextVariableBinding contextVariableBinding = (ContextVariableBinding) userObject;
    							frameCoordinator.highlightBindingRole(coopModelInstanceInfo, contextVariableBinding);
    						}
    					}
    				}
    			}
    		}
    	});

    	updateButton.addActionListener(this);
    	add(updateButton, BorderLayout.SOUTH);
    	
    	updateContent();
    	pack();
	}
	
	public void updateContent() {
		List<ContextRuntime> runtimeContexts = contextRegistryRuntime.getAllRuntimeContexts();
		
		// Rebuilds from scratch, so expansion and selection are lost and restored by
		// expandAllNodes below.
		treeRoot.removeAllChildren();
    	for (ContextRuntime contextRuntime : runtimeContexts) {
    		ContextDeclaration contextDeclaration = contextRuntime.getContextDeclaration();
    		DefaultMutableTreeNode contextNode = new DefaultMutableTreeNode(contextRuntime);
    		
    		List<ContextVariableDeclaration> contextDeclarations = contextDeclaration.getVariableDeclarations();
    		for (ContextVariableDeclaration contextVariableDeclaration : contextDeclarations) {
    			ContextVariableBinding contextVariableBinding = contextRuntime.getVariableBindingByName(contextVariableDeclaration.getName());
    			// Unbound variables get a plain HTML string node in grey, so clicking them
    			// triggers no highlight and BindingsTree shows the string as is.
    			if (contextVariableBinding == null) {
    				String childNodeTitle = "<html><body style=\"color:#808080\">" +  contextVariableDeclaration.getName() + ":" + contextVariableDeclaration.getRoleName() + "</body></html>";
    				contextNode.add(new DefaultMutableTreeNode(childNodeTitle));
    				continue;
    			}
    			contextNode.add(new DefaultMutableTreeNode(contextVariableBinding));
    		}
    		
    		treeRoot.add(contextNode);
    	}
    	
    	// update bindingsTree
    	DefaultTreeModel model = (DefaultTreeModel) bindingsTree.getModel();
		// Reload is needed because nodes were changed directly, without model events, so the tree
		// would otherwise show stale rows.
		model.reload(treeRoot);
		expandAllNodes(bindingsTree);
    }
	
	private void expandAllNodes(JTree tree) {
		// getRowCount is re-read each pass. Expanding row i inserts its children right after it,
		// so later passes also reach and expand nested rows.
		for (int i = 0; i < tree.getRowCount(); ++i) tree.expandRow(i);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == updateButton) {
			updateContent();
		}
	}
}
