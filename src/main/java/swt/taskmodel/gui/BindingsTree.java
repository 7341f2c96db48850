/*
 * Renders nodes of the bindings tree as text. A context node shows its declaration name and target
 * team task instance. A variable binding shows "name:role", the creator name with the role model
 * instance id, and the bound role task. Any other node falls back to Swing's default text. Every
 * value must be a DefaultMutableTreeNode.
 */
package swt.taskmodel.gui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;

public class BindingsTree extends JTree {
	private static final long serialVersionUID = -5868516311711254054L;
	
	public BindingsTree(DefaultMutableTreeNode treeRoot) {
		super(treeRoot);
	}

	@Override
	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The cast throws ClassCastException for any node type other than DefaultMutableTreeNode.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		Object userObject = treeNode.getUserObject();
		if (userObject instanceof ContextRuntime) {
			ContextRuntime contextRuntime = (ContextRuntime) userObject;
			ContextDeclaration contextDeclaration = contextRuntime.getContextDeclaration();
			String nodeTitle = contextDeclaration.getName();
			nodeTitle += " in " + contextRuntime.getTargetCoopTaskInstance().getNameWithId();
			return nodeTitle;
		}
		if (userObject instanceof ContextVariableBinding) {
			ContextVariableBinding contextVariableBinding = (ContextVariableBinding) userObject;
			ContextVariableDeclaration contextVariableDeclaration = contextVariableBinding.declaration;
			
			String childNodeTitle = contextVariableDeclaration.getName() + ":" + contextVariableDeclaration.getRoleName();
			childNodeTitle += " - " + contextVariableBinding.roleModelInstance.getCreator().getName() + " [" + contextVariableBinding.roleModelInstance.getId() + "]"; 
			childNodeTitle += " > " + contextVariableBinding.roleTaskInstance.getNameWithId();
			return childNodeTitle;
		}
		
		// A node with no user object shows a fixed unbound label.
		if (userObject == null) {
			return " - unbound";
		}
		
		// String nodes, such as the greyed HTML titles of unbound variables and the hidden root,
		// take this default path, which shows the user object's toString.
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}
	
}
