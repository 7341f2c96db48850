/*
 * Tracks the context runtimes alive within one cooperative model instance and which role task
 * instances are bound to them, and decides whether a command on a role task may proceed.
 * checkRoleTaskExecution walks up from the commanded task to the nearest task with a binding
 * request. It then either rechecks the contexts that task is already bound to, or searches the
 * matching contexts for a free variable of the role. Matching contexts are split into singular
 * ones and iteration siblings grouped by their coop parent, and singular ones take precedence.
 * Results are lists of problem messages, where empty or null means allowed; with doPreparations
 * set, a passing new-binding check also records the bindings.
 */
package swt.taskmodel.common.instance.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.RuntimeBindingInfo;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.instance.infrastructure.TaskStateMessage;
import swt.taskmodel.common.instance.syntactictree.SynTaskNode;
import swt.taskmodel.common.model.BindingMode;
import swt.taskmodel.common.model.context.BindingRequest;
import swt.taskmodel.common.model.context.ContextDeclaration;
import swt.taskmodel.common.model.context.ContextRegistry;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;

/*
 * This represents the collection of runtime contexts there are at any time in a {@link CoopModelInstance}.
 */
public class ContextRegistryRuntime {

	/**
	 * Kept only to be returned by getContextRegistry; no logic in this class reads it.
	 */
	private ContextRegistry contextRegistry;

	/**
	 * Every live context runtime; entries are added by addContextRuntime and dropped only when
	 * their target coop task instance exits.
	 */
	private List<ContextRuntime> runtimeContexts = new ArrayList<>();

	/*
	 * This provides a mapping from RoleTaskInstance to List<ContextRuntime>, containing all currently managed ContextRuntimes
	 * requested by one of the role's tasks.
	 */
	private Map<TaskInstanceRole, List<ContextRuntime>> bindings = new HashMap<>();

	/**
	 * Used only to reach the team's syntactic tree when a variable's binding mode is
	 * RUNNING_INSTANCES.
	 */
	private CoopModelInstance coopModelInstance;

	public ContextRegistryRuntime(ContextRegistry contextRegistry, CoopModelInstance coopModelInstance) {
		super();
		this.contextRegistry = contextRegistry;
		this.coopModelInstance = coopModelInstance;
	}

	public ContextRegistry getContextRegistry() {
		return contextRegistry;
	}

	public void addContextRuntime(ContextRuntime contextRuntime) {
		runtimeContexts.add(contextRuntime);
	}

	/**
	 * Returns the stored list for the role task, or null if it was never bound. Entries for other
	 * context names are removed from the stored list itself, not from a copy. After a call, the
	 * map keeps only contexts named by this request, while the variable bindings inside the
	 * dropped contexts are left untouched.
	 */
	private List<ContextRuntime> getActiveBindings(TaskInstanceRole taskInstanceRole, BindingRequest bindingRequest) {
		List<ContextRuntime> bindingsOfRoleTask = bindings.get(taskInstanceRole);
		if (bindingsOfRoleTask != null) {
			// drop the contexts that are not of the requested type from the stored list
			for (Iterator<ContextRuntime> iterator = bindingsOfRoleTask.iterator(); iterator.hasNext();) {
				ContextRuntime contextRuntime = iterator.next();
				if (!contextRuntime.getContextDeclaration().getName().equals(bindingRequest.requestedContextName)) {
					iterator.remove();
				}
			}
		}
		return bindingsOfRoleTask;
	}

	/**
	 * Appends to the role task's list and creates the list on first use. There is no duplicate
	 * check, so binding the same runtime twice stores it twice.
	 */
	private void notifyBinding(TaskInstanceRole taskInstanceRole, ContextRuntime contextRuntime) {
		List<ContextRuntime> contexts = bindings.get(taskInstanceRole);
		if (contexts == null) {
			contexts = new ArrayList<>();
			bindings.put(taskInstanceRole, contexts);
		}
		contexts.add(contextRuntime);
	}

	/**
	 * Called when a task instance ends. For a role task, each context is asked for the binding
	 * held by that task and told to remove it, and then the task's map entry is removed. For a
	 * coop task, each runtime targeting it is first taken out of all role lists and then out of
	 * runtimeContexts through the iterator, so the list is not modified behind the loop.
	 */
	public void notifyTaskInstanceExitus(TaskInstance taskInstance) {

		// remove bindings in all contexts for the ending task instance
		if (taskInstance instanceof TaskInstanceRole) {
			TaskInstanceRole tiRole = (TaskInstanceRole) taskInstance;

			for (ContextRuntime contextRuntime : runtimeContexts) {

				// The lookup is made in every context, including ones this task never bound to,
				// and its result is passed to removeVariableBinding as is.
				final ContextVariableBinding aBinding = contextRuntime.getVariableBindingByBoundTaskInstance(tiRole);

				contextRuntime.removeVariableBinding(aBinding);
			}

			bindings.remove(tiRole);
		}

		// remove the context runtimes of the ending coop task instance
		if (taskInstance instanceof TaskInstanceCoop) {
			final TaskInstanceCoop tiCoop = (TaskInstanceCoop) taskInstance;
			for (Iterator<ContextRuntime> it = runtimeContexts.iterator(); it.hasNext();) {
				final ContextRuntime contextRuntime = it.next();
				if (contextRuntime.getTargetCoopTaskInstance().equals(tiCoop)) {
					notifyContextRuntimeUnbindAll(contextRuntime);
					it.remove();
				}
			}
		}
	}

	/**
	 * Removes the first occurrence of the runtime from each role task's list. Lists that become
	 * empty stay in the map, and getActiveBindings then returns them as empty.
	 */
	public void notifyContextRuntimeUnbindAll(ContextRuntime contextRuntime) {
		for (final Entry<TaskInstanceRole, List<ContextRuntime>> entry : bindings.entrySet()) {
			final List<ContextRuntime> contextRuntimesToCheck = entry.getValue();
			contextRuntimesToCheck.remove(contextRuntime);
		}
	}

	/**
	 * Fills the two caller-supplied collections instead of returning a result, and does not clear
	 * them first. Only runtimes whose declaration name equals the requested name are taken. A
	 * runtime whose target coop task is an iteration instance goes under that task's coop parent
	 * in multipleContexts, so three iterations of one loop give one key with three runtimes; every
	 * other runtime goes to singularContexts.
	 */
	public void getContextRuntimesOfRequest(BindingRequest bindingRequest, List<ContextRuntime> singularContexts,
			Map<TaskInstanceCoop, List<ContextRuntime>> multipleContexts) {
		for (final ContextRuntime contextRuntime : runtimeContexts) {
			if (bindingRequest.requestedContextName.equals(contextRuntime.getContextDeclaration().getName())) {
				final TaskInstanceCoop targetTask = contextRuntime.getTargetCoopTaskInstance();
				if (targetTask.isIterationInstance()) {
					final TaskInstanceCoop instIterationMaster = targetTask.getCoopParent();
					List<ContextRuntime> multipleEntry = multipleContexts.get(instIterationMaster);
					if (multipleEntry == null) {
						multipleEntry = new ArrayList<>();
						multipleContexts.put(instIterationMaster, multipleEntry);
					}
					multipleEntry.add(contextRuntime);
				} else {
					singularContexts.add(contextRuntime);
				}
			}
		}
	}

	/**
	 * Returns the stored list when present, so callers' changes reach the map; otherwise returns a
	 * fresh empty list that is not stored.
	 */
	public List<ContextRuntime> getBoundRuntimeContexts(TaskInstanceRole roleTaskInstance) {
		if (bindings.containsKey(roleTaskInstance)) {
			return bindings.get(roleTaskInstance);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Builds a new list on each call, keeping the order of runtimeContexts.
	 */
	public List<ContextRuntime> getContextRuntimesOfCoopTaskInstance(TaskInstanceCoop taskInstanceCoop) {
		List<ContextRuntime> result = new ArrayList<>();

		for (final ContextRuntime contextRuntime : runtimeContexts) {
			if (contextRuntime.getTargetCoopTaskInstance().equals(taskInstanceCoop)) {
				result.add(contextRuntime);
			}
		}

		return result;
	}

	/**
	 * Returns the backing list itself, so changes by the caller affect the registry.
	 */
	public List<ContextRuntime> getAllRuntimeContexts() {
		return runtimeContexts;
	}

	/**
	 * Removes only the first occurrence. When no list is stored for the role task, it prints a
	 * notice to standard output and leaves the map unchanged.
	 */
	public void removeRoleTaskInstanceToRuntimeContextMapping(TaskInstanceRole roleTaskInstance,
			ContextRuntime contextRuntime) {
		List<ContextRuntime> contextsOfTasks = bindings.get(roleTaskInstance);
		if (contextsOfTasks != null) {
			contextsOfTasks.remove(contextRuntime);
		} else {
			System.out.println("Could not remove mapping from " + roleTaskInstance.getNameWithId() + " to context "
					+ contextRuntime.getContextDeclaration().getName() + " in "
					+ contextRuntime.getTargetCoopTaskInstance().getNameWithId());
		}
	}

	/**
	 * Returns problem messages for running the command on roleTaskInstance, where an empty list
	 * means no objection. doPreparations reaches only the new-binding path, where a passing check
	 * also records the bindings.
	 */
	public List<String> checkRoleTaskExecution(RoleModelInstance roleModelInstance, TaskInstanceRole roleTaskInstance,
			TaskCommand command, boolean doPreparations) {
		final List<String> result = new ArrayList<String>();

		// search for binding request
		BindingRequest bindingRequest = null;
		TaskInstanceRole requestingTask = null;
		// Walks from the commanded task up through its parents and stops at the first task that
		// declares binding requests, and only that task's first request is used. For example, if
		// the commanded task has none but its parent does, the parent becomes requestingTask.
		for (TaskInstanceRole currentTaskInstance = roleTaskInstance; currentTaskInstance != null
				&& bindingRequest == null; currentTaskInstance = currentTaskInstance.getParent()) {
			if (currentTaskInstance.getTask().hasBindingRequests()) {
				requestingTask = currentTaskInstance;
				bindingRequest = currentTaskInstance.getTask().getBindingRequests().get(0);
			}
		}

		// no binding request
		if (bindingRequest == null) {
			return result;
		}

		// Bindings are looked up for the requesting ancestor rather than the commanded task,
		// because notifyBinding stores them under requestingTask.
		List<ContextRuntime> boundToContexts = getActiveBindings(requestingTask, bindingRequest);
		if (boundToContexts != null && !boundToContexts.isEmpty()) {
			// there already are bindings
			result.addAll(
					checkExistingBindings(roleTaskInstance, requestingTask, bindingRequest, boundToContexts, command));
		} else {
			// no bindings yet
			result.addAll(checkNewBindings(roleModelInstance, roleTaskInstance, requestingTask, bindingRequest, command,
					doPreparations));
		}

		return result;
	}

	/**
	 * Gathers the contexts matching the request and checks those in which requestingTask already
	 * holds a binding.
	 */
	private List<String> checkExistingBindings(TaskInstanceRole roleTaskInstance, TaskInstanceRole requestingTask,
			BindingRequest bindingRequest, List<ContextRuntime> boundToContexts, TaskCommand command) {
		List<ContextRuntime> singularContexts = new ArrayList<>();
		Map<TaskInstanceCoop, List<ContextRuntime>> multipleContexts = new HashMap<>();

		getContextRuntimesOfRequest(bindingRequest, singularContexts, multipleContexts);

		// singular contexts take precedence over multiple contexts
		if (!singularContexts.isEmpty()) {
			return checkExistingSingularBindings(roleTaskInstance, requestingTask, singularContexts, command);
		}

		final List<String> result = new ArrayList<>();
		for (Entry<TaskInstanceCoop, List<ContextRuntime>> entry : multipleContexts.entrySet()) {

			/*
			 * The ContextRuntime is a specific instance of a context associated with a specific instance of a task. This is different
			 * to (only) the ContextDeclaration, which is, similar to a class, a kind of "form" containing all the declarations of
			 * roles, vars, and process interface.
			 */
			final TaskInstanceCoop instMaster = entry.getKey(); // this is the actual "multiple" circumstance
			final List<ContextRuntime> siblingContexts = entry.getValue();

			result.addAll(
					checkExistingSiblingBindings(roleTaskInstance, requestingTask, instMaster, siblingContexts, command));

		}
		return result;
	}

	private List<String> checkExistingSingularBindings(TaskInstanceRole commandTask, TaskInstanceRole requestingTask,
			List<ContextRuntime> singularContexts, TaskCommand command) {
		List<String> result = new ArrayList<>();

		for (final ContextRuntime singularContext : singularContexts) {
			result.addAll(checkExistingSingularBinding(commandTask, requestingTask, singularContext, command));
		}
		return result;
	}

	/**
	 * When requestingTask holds no binding in this context there is nothing to check, and an empty
	 * list comes back. Otherwise the context judges the commanded task against the existing
	 * binding, with start and run mapped to START and every other command mapped to END.
	 */
	public List<String> checkExistingSingularBinding(TaskInstanceRole commandTask, TaskInstanceRole requestingTask,
			ContextRuntime singularContext, TaskCommand command) {
		final ContextVariableBinding varBinding = singularContext
				.getVariableBindingByBoundTaskInstance(requestingTask);
		if (varBinding == null) {
			return new ArrayList<>();
		}
		final RuntimeBindingInfo runtimeBindingInfo = new RuntimeBindingInfo(singularContext, varBinding);
		final TaskStateMessage taskStateMessage = command != TaskCommand.start && command != TaskCommand.run
				? TaskStateMessage.END
				: TaskStateMessage.START;
		return singularContext.checkCoopExecution(commandTask, runtimeBindingInfo, taskStateMessage);
	}

	/**
	 * Checks each iteration sibling on its own and skips those where requestingTask holds no
	 * binding, so a group with no bound sibling yields no problems.
	 */
	private List<String> checkExistingSiblingBindings(TaskInstanceRole commandTask, TaskInstanceRole requestingTask,
			TaskInstanceCoop instMaster, List<ContextRuntime> siblingContexts, TaskCommand command) {
		List<String> result = new ArrayList<>();

		for (final ContextRuntime contextRuntime : siblingContexts) {
			if (contextRuntime.getVariableBindingByBoundTaskInstance(requestingTask) == null) {
				// no check necessary, or even possible, because this sibling is NOT
				// (yet?) bound.
				continue;
			}
			final List<String> thisProblems = checkExistingSingularBinding(commandTask, requestingTask, contextRuntime,
					command);
			if (thisProblems != null && !thisProblems.isEmpty()) {
				result.addAll(thisProblems);
			}
		}

		return result;
	}

	/**
	 * Uses the same split as the existing-binding path: singular contexts, if any, are the only
	 * ones tried; otherwise each iteration group is checked. Problems from each group are
	 * collected, and a null group result counts as none.
	 */
	private List<String> checkNewBindings(RoleModelInstance roleModelInstance,
			TaskInstanceRole roleTaskInstance,
			TaskInstanceRole requestingTask, BindingRequest bindingRequest,
			TaskCommand command, boolean doPreparations) {
		final List<ContextRuntime> singularContexts = new ArrayList<>();
		final Map<TaskInstanceCoop, List<ContextRuntime>> multipleContexts = new HashMap<>();

		getContextRuntimesOfRequest(bindingRequest, singularContexts, multipleContexts);

		if (!singularContexts.isEmpty()) {
			return checkNewSingularBindings(roleModelInstance, roleTaskInstance, requestingTask, singularContexts,
					command, doPreparations);
		}

		final List<String> result = new ArrayList<>();
		for (Entry<TaskInstanceCoop, List<ContextRuntime>> entry : multipleContexts.entrySet()) {
			final TaskInstanceCoop instMaster = entry.getKey(); // this is the actual "multiple" circumstance
			final List<ContextRuntime> siblingContexts = entry.getValue();

			final List<String> lastResult = checkNewSiblingBindings(roleModelInstance, roleTaskInstance, requestingTask,
					instMaster, siblingContexts, command, doPreparations);
			if (lastResult != null) {
				result.addAll(lastResult);
			}
		}

		return result;
	}

	/**
	 * Tries each singular context in turn, and each one may bind independently when doPreparations
	 * is set.
	 */
	private List<String> checkNewSingularBindings(RoleModelInstance roleModelInstance, TaskInstanceRole commandTask,
			TaskInstanceRole requestingTask, List<ContextRuntime> singularContexts, TaskCommand command,
			boolean doPreparations) {
		final List<String> result = new ArrayList<>();
		for (ContextRuntime singularContext : singularContexts) {
			final List<String> lastResult = checkNewSingularBinding(roleModelInstance, commandTask, requestingTask,
					singularContext, command, doPreparations);
			if (lastResult != null) {
				result.addAll(lastResult);
			}
		}
		return result;
	}

	/**
	 * Tries the role's variable declarations in order and settles on the first one whose check
	 * yields no problems. Only then, and only with doPreparations, is the binding added to the
	 * context and recorded under requestingTask. If none fits, the last variable's problems are
	 * returned; if the role declares no variables, null is returned, which callers read as no
	 * problems.
	 */
	private List<String> checkNewSingularBinding(RoleModelInstance roleModelInstance, TaskInstanceRole commandTask,
			TaskInstanceRole requestingTask,
			ContextRuntime singularContext, TaskCommand command, boolean doPreparations) {

		final String roleName = roleModelInstance.getInfo().roleName;

		List<ContextVariableDeclaration> possibleVars = singularContext.getContextDeclaration()
				.getVarDeclarationsByRole(roleName);

		List<String> lastResult = null;
		for (ContextVariableDeclaration contextVariableDeclaration : possibleVars) {
			lastResult = checkNewSingularBindingWithVar(roleModelInstance, commandTask, requestingTask, singularContext,
					command, contextVariableDeclaration);
			if (lastResult == null || lastResult.isEmpty()) {
				// success: bind the first fitting variable
				if (doPreparations) {
					final ContextVariableBinding contextVariableBinding = new ContextVariableBinding(
							contextVariableDeclaration, roleModelInstance, requestingTask);
					singularContext.addVariableBinding(contextVariableBinding);
					notifyBinding(requestingTask, singularContext);
				}
				return lastResult;
			}
		}
		return lastResult;
	}

	/**
	 * Checks a tentative binding of one variable without storing it. A variable whose name is
	 * already bound in the context fails at once.
	 */
	private List<String> checkNewSingularBindingWithVar(RoleModelInstance roleModelInstance,
			TaskInstanceRole commandTask, TaskInstanceRole requestingTask, ContextRuntime singularContext,
			TaskCommand command, ContextVariableDeclaration contextVariableDeclaration) {

		final List<String> result = new ArrayList<>();

		if (singularContext.getVariableBindingByName(contextVariableDeclaration.getName()) != null) {
			result.add("Variable already bound.");
			return result;
		}

		// The binding object is built only so that the context can judge it; it is not added here.
		final ContextVariableBinding varBinding = new ContextVariableBinding(contextVariableDeclaration,
				roleModelInstance, requestingTask);
		final RuntimeBindingInfo runtimeBindingInfo = new RuntimeBindingInfo(singularContext, varBinding);
		// The non-short-circuit | gives the same result as || for these two boolean tests.
		final TaskStateMessage taskStateMessage = (command == TaskCommand.start | command == TaskCommand.run)
				? TaskStateMessage.START
				: TaskStateMessage.END;

		// Checks the commanded task and each ancestor up to and including requestingTask, because
		// the loop stops on reaching requestingTask's parent. With chain A > B > C, a command on C
		// and the request on B, C and B are checked and A is not.
		TaskInstanceRole currentTask = commandTask;
		do {
			final List<String> thisResult = singularContext.checkCoopExecution(currentTask, runtimeBindingInfo,
					taskStateMessage);
			if (thisResult != null) {
				result.addAll(thisResult);
			}
			currentTask = currentTask.getParent();
		} while (currentTask != null && currentTask != requestingTask.getParent());

		return result;
	}

	/**
	 * Chooses which iteration siblings to bind, variable by variable, following the binding mode
	 * that the iteration master's task sets for each variable. Variables are tried in declaration
	 * order until one yields candidates. Returns null on success and a single message on failure.
	 */
	private List<String> checkNewSiblingBindings(RoleModelInstance roleModelInstance, TaskInstanceRole commandTask,
			TaskInstanceRole requestingTask, TaskInstanceCoop instMaster, List<ContextRuntime> siblingContexts,
			TaskCommand command, boolean doPreparations) {

		final String roleName = roleModelInstance.getInfo().roleName;

		// All siblings matched the same requested context name, so the first one's declaration
		// stands for the group. A group is created only when a runtime is added to it, so the list
		// is not empty.
		ContextDeclaration contextDeclaration = siblingContexts.get(0).getContextDeclaration();

		List<ContextVariableDeclaration> possibleVars = contextDeclaration.getVarDeclarationsByRole(roleName);

		// Maps each chosen sibling to the variable to bind in it. It is empty whenever a new
		// variable is tried, because every case that leaves candidates ends the variable loop.
		Map<ContextRuntime, ContextVariableDeclaration> bindingCandidates = new HashMap<>();

		for (ContextVariableDeclaration contextVariableDeclaration : possibleVars) {
			BindingMode bindingMode = instMaster.getTask().getBindingModeOfVar(contextVariableDeclaration.getName());

			switch (bindingMode) {
			// Takes only the first sibling that accepts the variable.
			case SINGLE_INSTANCE:

				for (ContextRuntime siblingContext : siblingContexts) {
					final List<String> thisVarResult = checkNewSingularBindingWithVar(roleModelInstance, commandTask,
							requestingTask, siblingContext, command, contextVariableDeclaration);
					if (thisVarResult == null || thisVarResult.isEmpty()) {
						bindingCandidates.put(siblingContext, contextVariableDeclaration);
						break;
					}
				}

				if (bindingCandidates.isEmpty()) {
					// none possible with this variable, try the next one
					continue;
				}
				break;

			// Every sibling must accept, and one failure clears the candidates. This case always
			// ends the variable loop, so a failure is not retried with the next variable. For
			// example, with three siblings where the second fails, nothing is bound and the
			// failure message is returned.
			case ALL_INSTANCES:
				for (ContextRuntime siblingContext : siblingContexts) {
					final List<String> thisVarResult = checkNewSingularBindingWithVar(roleModelInstance, commandTask,
							requestingTask, siblingContext, command, contextVariableDeclaration);
					if (thisVarResult != null && !thisVarResult.isEmpty()) {
						// there is at least one faulty sibling context
						bindingCandidates.clear();
						break;
					} else {
						bindingCandidates.put(siblingContext, contextVariableDeclaration);
					}
				}
				break;

			// Keeps every sibling that accepts and ignores the ones that fail.
			case POSSIBLE_INSTANCES:
				for (ContextRuntime siblingContext : siblingContexts) {
					final List<String> thisVarResult = checkNewSingularBindingWithVar(roleModelInstance, commandTask,
							requestingTask, siblingContext, command, contextVariableDeclaration);
					if (thisVarResult == null || thisVarResult.isEmpty()) {
						bindingCandidates.put(siblingContext, contextVariableDeclaration);
						// not going to break
					}
				}

				if (bindingCandidates.isEmpty()) {
					// none possible with this variable, try the next one
					continue;
				}
				break;

			// Considers only siblings whose syntax-tree node is active and whose task state is
			// RUNNING, so other siblings are never bound. Any considered sibling that fails clears
			// the candidates, and if none remain the next variable is tried.
			case RUNNING_INSTANCES:
				for (ContextRuntime siblingContext : siblingContexts) {
					SynTaskNode synNode = coopModelInstance.getTeamInstance().getSynTree()
							.getNodeForInstance(siblingContext.getTargetCoopTaskInstance());
					if (synNode.isActive() && synNode.getTaskInstance().getState().equals(TaskState.RUNNING)) {
						final List<String> thisVarResult = checkNewSingularBindingWithVar(roleModelInstance,
								commandTask, requestingTask, siblingContext, command, contextVariableDeclaration);
						if (thisVarResult != null && !thisVarResult.isEmpty()) {
							// there is at least one faulty sibling context
							bindingCandidates.clear();
							break;
						} else {
							bindingCandidates.put(siblingContext, contextVariableDeclaration);
						}
					}
				}

				if (bindingCandidates.isEmpty()) {
					// none possible with this variable, try the next one
					continue;
				}
				break;

			// Any other mode skips this variable and moves on to the next.
			default:
				continue;
			}

			// Reached only when the chosen mode left candidates, or after ALL_INSTANCES whether or
			// not it succeeded.
			break;
		}

		if (bindingCandidates.isEmpty()) {
			return Arrays.asList("Could not bind in multiple context " + contextDeclaration.getName() + " via "
					+ instMaster.getNameWithId());
		}

		// Binds all candidates in one pass; because they are held in a HashMap, the order of
		// binding is unspecified.
		if (doPreparations) {
			for (Entry<ContextRuntime, ContextVariableDeclaration> bindingCandidate : bindingCandidates.entrySet()) {
				ContextRuntime contextRuntime = bindingCandidate.getKey();
				ContextVariableDeclaration contextVariableDeclaration = bindingCandidate.getValue();
				final ContextVariableBinding contextVariableBinding = new ContextVariableBinding(
						contextVariableDeclaration, roleModelInstance, requestingTask);
				contextRuntime.addVariableBinding(contextVariableBinding);
				notifyBinding(requestingTask, contextRuntime);
			}
		}

		return null; // means "no problems"
	}
}
