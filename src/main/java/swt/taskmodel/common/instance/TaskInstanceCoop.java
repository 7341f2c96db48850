/*
 * Builds cooperative task instances and renders the context variable bindings they can see. When
 * an instance is built, it registers a ContextRuntime for the context its task declares. The
 * master of an instance-iteration construct registers none; each of its iteration instances
 * registers its own, linked to the master. getBindingsInfoTree walks from this instance up through
 * its parents. It reads the runtimes registered for each ancestor and passes one HTML-labelled
 * root per declared context to the base class's getTreeFromRoots. The cast helpers at the end give
 * coop-typed views of the parent and children.
 */
package swt.taskmodel.common.instance;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;
import swt.taskmodel.common.model.Task;
import swt.taskmodel.common.model.TaskCoop;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextRegistry;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;

public class TaskInstanceCoop extends TaskInstance {

	public TaskInstanceCoop(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, Task task, TaskInstanceCoop parent, int initInstanceIteration) {
		super(modelInstance, contextRegistryRuntime, task, initInstanceIteration);
		// The base constructor does not set parent, so it is set here before getCoopParent reads
		// it below.
		this.parent = parent;

//		if the task declares a context and is not the master of an instance iteration construct
		ContextRegistry contextRegistry = contextRegistryRuntime.getContextRegistry();
		ContextDeclaration contextDeclaration = contextRegistry.getContextDeclaredBy(this.getTask());
		if(contextDeclaration != null && (!this.task.isInstIterative() || this.isIterationInstance())) {
			// For an iteration instance, the parent is the iteration master, and the context
			// runtime records it.
			TaskInstanceCoop iterationMaster = this.isIterationInstance() ? this.getCoopParent() : null;
			ContextRuntime contextRuntime = new ContextRuntime(contextDeclaration, this, iterationMaster);
			this.contextRegistryRuntime.addContextRuntime(contextRuntime);
		}

	}
	
	@Override
	public TaskCoop getTask() {
		return (TaskCoop) this.task;
	}
	
	@Override
	public JTree getBindingsInfoTree() {
		ContextRegistry contextRegistry = this.contextRegistryRuntime.getContextRegistry();
		List<DefaultMutableTreeNode> roots = new ArrayList<>();
		TaskInstanceCoop lookThroughTaskInstance = this;
		// The walk stops at the instance with no parent, so roots are ordered from this instance
		// outward to the top.
		while(lookThroughTaskInstance != null) {
			// Iteration masters are skipped because their constructor registered no context
			// runtime.
			if(!lookThroughTaskInstance.task.isInstIterative() || lookThroughTaskInstance.isIterationInstance()) {
				TaskCoop lookThroughTask = (TaskCoop)lookThroughTaskInstance.task;
				ContextDeclaration contextDeclaration = contextRegistry.getContextDeclaredBy(lookThroughTask);
				List<ContextRuntime> contextRuntimes = this.contextRegistryRuntime.getContextRuntimesOfCoopTaskInstance(lookThroughTaskInstance);
				if(contextDeclaration != null) {
					DefaultMutableTreeNode newRoot = null;
					ContextRuntime contextRuntime = null;
					// This keeps the first registered runtime whose declaration matches. If none
					// matches, the context is shown as not instantiated.
					for (ContextRuntime searchContextRuntime : contextRuntimes) {
						if(searchContextRuntime.getContextDeclaration().equals(contextDeclaration)) {
							contextRuntime = searchContextRuntime;
							break;
						}
					}
					if(contextRuntime == null) {
						newRoot = new DefaultMutableTreeNode(lookThroughTask.getName() + "." + contextDeclaration.getName() + ": Not instantiated.");
					} else {
						newRoot = new DefaultMutableTreeNode(lookThroughTask.getName() + "." + contextDeclaration.getName());
						List<ContextVariableDeclaration> varDeclarations = contextDeclaration.getVariableDeclarations();
						for (ContextVariableDeclaration contextVariableDeclaration : varDeclarations) {
							// Bold is decided by this instance's own task mappings, not by
							// lookThroughTask. An ancestor's context variable is therefore
							// highlighted when this task maps it.
							boolean isDirectAffected = this.getTask().hasMapping(contextVariableDeclaration.getName());
							ContextVariableBinding varBinding = contextRuntime.getVariableBindingByName(contextVariableDeclaration.getName());
							boolean isBound = varBinding != null;
							String bindInfo = "<html>";
							// Unbound variables are shown in grey.
							bindInfo += isBound ? "<body>" : "<body style=\"color:#808080\">";
							bindInfo += "" + (isDirectAffected ? "<b>" : "");
							bindInfo += "" + contextVariableDeclaration.getName();
							bindInfo += ":" + contextVariableDeclaration.getRoleName();
							if(varBinding == null) {
								bindInfo += "";
							} else {
								// For a variable buyer of role Buyer, bound in role model instance
								// 7 to task instance Pay with id 12, the label reads "buyer:Buyer
								// - 7.<u>Pay [12]</u>".
								bindInfo += " - " + varBinding.roleModelInstance.getId() + ".<u>" + varBinding.roleTaskInstance.getNameWithId() + "</u>";
							}
							if(isDirectAffected) {
								bindInfo += "<br>binds to " + this.getTask().getMapping(contextVariableDeclaration.getName()) + "</b>";
							}
							bindInfo += "" + "</body>" + "</html>";
							
							DefaultMutableTreeNode child = new DefaultMutableTreeNode(bindInfo);
							newRoot.add(child);
						}
					}
					roots.add(newRoot);
				}
			}
			// Each parent is assumed to be coop, which holds because the constructor accepts only
			// a TaskInstanceCoop parent.
			lookThroughTaskInstance = (TaskInstanceCoop) lookThroughTaskInstance.parent;
		}
		// The result is null when no instance in the chain declares a context.
		if(!roots.isEmpty()) {
			return this.getTreeFromRoots(roots);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public List<TaskInstanceCoop> getCoopChildren() {
		// The cast through Object gives a coop-typed view of the same children list. The elements
		// are not checked.
		return (List<TaskInstanceCoop>)(Object)this.children;
	}

	public TaskInstanceCoop getCoopParent() {
		return (TaskInstanceCoop)this.parent;
	}
}
