/*
 * Listens to task instances of one cooperation instance starting and finishing, and forwards role
 * task events to the context runtimes bound to them. After a terminal event it drops a variable
 * binding once no active leaf under the context's target coop task still maps that variable. When
 * an iterative coop task ends, the contexts it declares are reset unless the declaration binds all
 * iterations. New model instances and structure changes are ignored.
 */
package swt.taskmodel.engine.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;
import swt.taskmodel.common.instance.context.ContextRuntime;
import swt.taskmodel.common.instance.context.ContextVariableBinding;
import swt.taskmodel.common.instance.infrastructure.IModelListener;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.common.instance.syntactictree.SynTree;
import swt.taskmodel.common.model.context.BindingRequest;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextRegistry;

public class CooperationListener implements IModelListener {
	/**
	 * The cooperation instance whose model, team syntax tree and context registry runtime every
	 * event handler consults.
	 */
	CoopModelInstance coopModelInstance;

	public CooperationListener(final CoopModelInstance coopModelInstance) {
		this.coopModelInstance = coopModelInstance;
	}

	private SynTree getTeamSynTree() {
		return coopModelInstance.getTeamInstance().getSynTree();
	}

	@Override
	public void notifyNewModelInstance(final ModelInstance modelInstance) {
		// not interested
	}

	@Override
	public void onStructureChanged(final ModelInstance model,
			final TaskInstance instance) {
		// not interested
	}

	@Override
	public void onInstanceStarted(final TaskInstance instance)
			throws Exception {
		handleTaskInstanceEvent(instance, TaskStateMessage.START);
	}

	@Override
	public void onInstanceFinished(final TaskInstance instance)
			throws Exception {
		handleTaskInstanceEvent(instance, TaskStateMessage.END);
	}

	private void handleTaskInstanceEvent(TaskInstance instance, final TaskStateMessage taskStateMessage)
			throws Exception {
		if (instance instanceof TaskInstanceRole) {
			final TaskInstanceRole roleTaskInstance = (TaskInstanceRole) instance;
			// The template instance of an iterative task is skipped; only its iteration instances
			// carry events to contexts.
			if (roleTaskInstance.getTask().isInstIterative() && !roleTaskInstance.isIterationInstance()) {
				// The task instance was a template for a repeated execution,
				// but not the actual instance
				return;
			}
			final ContextRegistry contextRegistry = coopModelInstance.getCoopModel()
					.getContextRegistry();
			final List<BindingRequest> bindingRequests = contextRegistry
					.getBindingRequestsRecursive(roleTaskInstance.getTask());
			// Shared across all binding requests of one event, so each variable name receives this
			// event at most once.
			List<String> handledVarNames = new ArrayList<String>();
			if (!bindingRequests.isEmpty()) {
				final ContextRegistryRuntime contextRegistryRuntime = coopModelInstance
						.getContextRegistryRuntime();
				for (BindingRequest bindingRequest : bindingRequests) {
					// Walks up from the event's instance to the ancestor whose task is the
					// requesting task, the instance the contexts are bound to.
					TaskInstanceRole contextBoundTaskInstance = roleTaskInstance;
					while (!contextBoundTaskInstance.getTask().equals(
							bindingRequest.requestingTask)) {
						contextBoundTaskInstance = contextBoundTaskInstance
								.getParent();
					}
					
					// Iterating a copy keeps this loop unaffected if the mapping removal below
					// changes the registry's collection.
					List<ContextRuntime> runtimeContextsOfTask = new ArrayList<ContextRuntime>(
							contextRegistryRuntime.getBoundRuntimeContexts(contextBoundTaskInstance)); 
					
					for (ContextRuntime contextRuntime : runtimeContextsOfTask) {
						if (contextRuntime == null) {
							System.out.println("No binding for task "+contextBoundTaskInstance+" !!!");
							continue;
						}
						final ContextVariableBinding contextVariableBinding = contextRuntime
								.getVariableBindingByBoundTaskInstance(contextBoundTaskInstance);
						if (contextVariableBinding == null) {
							continue;
						}
						String currentVarName = contextVariableBinding.declaration.getName();						
						if (handledVarNames.contains(currentVarName)) {
							System.out.println("Preventing repeated execution under var name *" + currentVarName + "*");
							continue;
						}
						// The name is marked before the event is handled, so a later binding with
						// the same name is skipped.
						handledVarNames.add(contextVariableBinding.declaration.getName());
						contextRuntime.handleBoundTaskEvent(roleTaskInstance,
								contextVariableBinding, taskStateMessage);
						// Only ABORT, END and SKIP trigger cleanup; START events from
						// onInstanceStarted pass the event on and keep the binding.
						if(Arrays.asList(TaskStateMessage.ABORT, TaskStateMessage.END, TaskStateMessage.SKIP).contains(taskStateMessage)) {
							String varName = contextVariableBinding.declaration.getName();
							TaskInstanceCoop targetTaskInstance = contextRuntime.getTargetCoopTaskInstance();
							// Checks the leaf coop tasks below the context's target against the
							// current team syntax tree.
							boolean targetStillNeedsBinding = recursivelyCheckBindingStillNeeded(targetTaskInstance, contextRuntime, varName, getTeamSynTree());
							if(!targetStillNeedsBinding){
								// TODO: remove also inner Bindings! Outside contextRuntime?
								contextRuntime.removeVariableBinding(contextVariableBinding);
								contextRegistryRuntime.removeRoleTaskInstanceToRuntimeContextMapping(
										contextVariableBinding.roleTaskInstance, 
										contextRuntime);
							}
						}	
					}
				}
			}
		}

		if (instance instanceof TaskInstanceCoop) {
			final TaskInstanceCoop coopTaskInstance = (TaskInstanceCoop) instance;
			// Only the END of an iterative coop task is handled here.
			if (coopTaskInstance.getTask().isIterative()
					&& taskStateMessage.equals(TaskStateMessage.END)) {
				// Here we need to process the ContextDeclaration regarding deletion of bindings for a target
				final ContextRegistry contextRegistry = coopModelInstance.getCoopModel().getContextRegistry();
				final ContextRegistryRuntime contextRegistryRuntime = coopModelInstance.getContextRegistryRuntime();
				
				final ContextDeclaration contextDeclaration = contextRegistry.getContextDeclaredBy(coopTaskInstance.getTask());
				if (contextDeclaration != null){
					List <ContextRuntime> contextRuntimes = contextRegistryRuntime.getContextRuntimesOfCoopTaskInstance(coopTaskInstance); 
					for (ContextRuntime contextRuntime: contextRuntimes){
						// With bindAllIterations set, bindings survive into the next iteration;
						// otherwise each context is reset and the registry is told all its
						// bindings are gone.
						if(!contextDeclaration.getBindAllIterations()){
							contextRuntime.reset();
							contextRegistryRuntime.notifyContextRuntimeUnbindAll(contextRuntime);
							// FIXME: unclear where notifyContextRuntimeUnbindAll changes the context related to the source
							// in case it is also a task of the target
						}
							
					}
					
				}
			}
		}
	}

	/**
	 * Depth-first search that returns true as soon as any child subtree holds a leaf that maps
	 * varName and whose syntax tree node is active. A leaf without a node counts as not needed,
	 * and a task with children is not checked for the mapping itself. Example: two leaf children
	 * both map varName, the first inactive and the second active, so the second child gives true.
	 */
	private boolean recursivelyCheckBindingStillNeeded (
			TaskInstanceCoop target, 
			ContextRuntime contextRuntime, 
			String varName,
			SynTree synTree){
		if (target.hasChildren()){
			for (TaskInstanceCoop child: target.getCoopChildren()){
				boolean check =recursivelyCheckBindingStillNeeded(child, contextRuntime, varName, synTree);
				if(check){
					return true;
				}
			}
		}
		
		else if (target.getTask().hasMapping(varName)){
			SynTaskNode synTaskNode = synTree.getNodeForInstance(target);
			if (synTaskNode != null){
				return synTree.getNodeForInstance(target).isActive();
			}
		}
		return false;
		
	} 

}
