package swt.taskmodel.common.instance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;
import swt.taskmodel.common.model.Task;
import swt.taskmodel.common.model.TaskCoop;
import swt.taskmodel.common.model.TaskRole;
import swt.taskmodel.common.model.context.BindingRequest;
import swt.taskmodel.common.model.context.ContextRegistry;

//TODO in the analysis methods => at some point we maybe don't want to see EVERY variable get registered, as duplicate variables exist 
//TODO how to handle COMPLETED instances? Terminate for them? Reset them?
public class TaskInstanceRole extends TaskInstance {

	//Role Model	
	TaskInstanceRole(ModelInstance modelInstance, ContextRegistryRuntime contextRegistryRuntime, Task task, TaskInstanceRole parent, int initInstanceIteration){
		super(modelInstance, contextRegistryRuntime, task, initInstanceIteration);
		// The parent is kept as a role instance so getParent can cast it back. A null parent marks
		// the top of the chain that getBindingsInfoTree walks.
		this.parent = parent;
	}
		
	@Override
	public TaskRole getTask(){
		// This assumes the task given to the constructor is a TaskRole; any other task type throws
		// ClassCastException here.
		return (TaskRole) task;
	}
	
	
	@Override
	public TaskInstanceRole getParent() {
		return (TaskInstanceRole) parent;
	}
	
	
	@Override
	public JTree getBindingsInfoTree() {
		ContextRegistry contextRegistry = contextRegistryRuntime.getContextRegistry();
		
		// Roots will collect all binding roots, as there can be more than one if the instance belongs to
		// > 1 iteration bindings
		List<DefaultMutableTreeNode> roots = new ArrayList<DefaultMutableTreeNode>();
		
		// Find the instance bindings through all above's parents
		TaskInstanceRole lookThroughTaskInstance = this;
		// Walks from this instance up through every ancestor, so each ancestor's binding requests
		// get their own root node.
		while(lookThroughTaskInstance != null){
			
			// Prevent BC from being added in context of the not yet iterated iterative task 
			if(!lookThroughTaskInstance.task.isInstIterative()| lookThroughTaskInstance.isIterationInstance()){

				
				TaskRole roleTask = lookThroughTaskInstance.getTask();
				
				// Add all binding requests of this task as treenodes if there are such
				List<BindingRequest> bindingRequests = contextRegistry.getBindingRequests(roleTask);
				for(BindingRequest bindingRequest : bindingRequests){
					
					// General name of the role, will be extended with info of the binding
					String rootName = "<html>Context <u>" + bindingRequest.requestedContextName + "</u> via <u>" + 
							lookThroughTaskInstance.getNameWithId() + "</u>: ";
					
					// Get runtime contexts to which the task instance is bound. BC in parent is irrelevant
					List<ContextRuntime> runtimeContexts = contextRegistryRuntime.getBoundRuntimeContexts(lookThroughTaskInstance);
					
					// Will collect varName-string for each affected variable
					Map<String, String> varBindingsAs = new HashMap<String, String>();
					
					// Will collect a map from all affected variables to a subtree object that contains nodes
					// for each occurrence of the variable in the target instance
					Map<String, List<DefaultMutableTreeNode>> occurrencesAs = new HashMap<String, List<DefaultMutableTreeNode>>();
					
					// Add VB info in case of bound RoleModel
					if(runtimeContexts == null || runtimeContexts.isEmpty()){
						rootName += " unbound.";
					}else{
						
						for(ContextRuntime runtimeContext : runtimeContexts){

							// With several runtime contexts, each target name is appended in turn
							// to the same root label.
							rootName += " instantiated in <u>" + runtimeContext.getTargetCoopTaskInstance().getNameWithId() + "</u>";
							ContextVariableBinding contextVariableBinding = runtimeContext.getVariableBindingByBoundTaskInstance(lookThroughTaskInstance);
							
							// Bound variable info
							String varName = contextVariableBinding.declaration.getName();
							String roleName = contextVariableBinding.declaration.getRoleName();
							// Both maps are keyed by variable name, so a later context binding the
							// same name replaces the earlier entry in each.
							varBindingsAs.put(varName, "Bound as <u>" + varName + "</u> [" + roleName + "]");
							
							// Affected target instance info
							TaskInstanceCoop affectedTargetChild = runtimeContext.getTargetCoopTaskInstance();
							// Search for variables in target instance and all its children
							occurrencesAs.put(
									varName, 
									getVarOccurrencesNodes(affectedTargetChild, task.getCompactName(), varName));
						}
					}
					rootName += "</html>";
					
					DefaultMutableTreeNode newRoot = new DefaultMutableTreeNode(rootName);
					
					// Child order follows HashMap iteration, so it is not fixed between calls.
					for(String boundAs : varBindingsAs.keySet()){
						DefaultMutableTreeNode childNode = new DefaultMutableTreeNode("<html>" + varBindingsAs.get(boundAs) + "</html>");
						
						//And add all occurrences of the variable as sub-nodes
						List<DefaultMutableTreeNode> occurrences = occurrencesAs.get(boundAs);
						if(occurrencesAs!=null) {
							for(DefaultMutableTreeNode node : occurrences) {
								childNode.add(node);
							}
						}
						
						//...and finally add the variable as node to this root BC 
						newRoot.add(childNode);
					}
					
					roots.add(newRoot);
				}
			}
			
			lookThroughTaskInstance = lookThroughTaskInstance.getParent(); 
		}
		
		// Returns null rather than an empty tree when no task up the chain has binding requests.
		if(!roots.isEmpty()){
			return getTreeFromRoots(roots);
		}
		
		return null;
	}
	
	
	// TODO: optimize information gathering so that DFS must not be done EVERY time
	private List<DefaultMutableTreeNode> getVarOccurrencesNodes(TaskInstanceCoop taskInstance, String taskName, String varName){
		
		
		List<DefaultMutableTreeNode> result = new ArrayList<DefaultMutableTreeNode>();

		// Search all variables of coop type as target instances for BC can only be of these types
		TaskCoop task = taskInstance.getTask();
		
		// Depth first: the instance itself is listed before any of its descendants.
		if(task.hasMapping(varName, taskName))
			result.add(new DefaultMutableTreeNode("<html><u>" + taskInstance.getNameWithId() + "</u></html>"));

		
		for(TaskInstance child : taskInstance.children){
			// Every descendant of a coop target must itself be a coop instance, or this cast
			// throws.
			TaskInstanceCoop childCoop = (TaskInstanceCoop) child;
			result.addAll(getVarOccurrencesNodes(childCoop, taskName, varName));
		}
		
		return result;
		
	}
	
	
	
}
