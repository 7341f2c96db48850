/*
 * Execution guard that checks a task's role-referencing preconditions against the states of the
 * named task in every role model instance of the referenced role. Role commands, start problem
 * queries and coop commands all run the same check, ignoring the command and the preparations
 * flag. If a task passes, its parent is checked the same way, up to the root. The first level that
 * fails returns its problems and stops the climb.
 */
package swt.taskmodel.engine.controller;

import java.util.List;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.RoleModelInstanceInfo;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.ModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstance;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.TaskState;
import swt.taskmodel.common.model.OCLQuantifier;
import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.preconditions.CondReferenceRole;
import swt.taskmodel.common.model.preconditions.Conditional;
import swt.taskmodel.common.model.preconditions.Precondition;

public class PreconditionGuard implements IExecutionGuard {

	@Override
	public TaskCommandResult checkRoleCommand(final ITMEngine engine,
			final CoopModelInstance coopModelInstance,
			final RoleModelInstance roleModelInstance,
			final TaskInstanceRole roleTaskInstance, final TaskCommand command,
			final boolean doPreparations) {
		return checkCommand(coopModelInstance, roleTaskInstance);
	}

	@Override
	public TaskCommandResult getRoleStartProblems(
			final CoopModelInstance coopModelInstance,
			final RoleModelInstance roleModelInstance,
			final TaskInstanceRole roleTaskInstance) {
		return checkCommand(coopModelInstance, roleTaskInstance);
	}

	@Override
	public TaskCommandResult checkCoopCommand(final ITMEngine engine,
			final CoopModelInstance coopModelInstance,
			final TaskInstanceCoop coopTaskInstance, final TaskCommand command,
			final boolean doPreparations) {
		return checkCommand(coopModelInstance, coopTaskInstance);
	}
	
	private TaskCommandResult checkCommand(final CoopModelInstance coopModelInstance,
			final TaskInstance taskInstance){
		final List<Precondition> preconditions = taskInstance.getTask()
				.getPreconditions();
		// Null means no failure so far; it is created with false only when the first problem is
		// recorded.
		TaskCommandResult result = null;
		if (preconditions != null) {
			for (final Conditional precondition : preconditions) { // we need to
																	// check all
																	// preconditions
				if (precondition.condTypeEquals(CondReferenceRole.class)) {
					final CondReferenceRole cRefRole = (CondReferenceRole) precondition.getCondReference();
					final Role role = cRefRole.getConRole();
					final OCLQuantifier quantifier = cRefRole.getConQuantifier();		
					
					final String taskName = precondition.getTaskname();
					final TaskState conState = precondition.getTaskState();
					final Boolean negate = precondition.isNegate();
					final List<RoleModelInstanceInfo> roleInstances = coopModelInstance
							.getRoleModelInstances(role
									.getId());
					// Records whether any task instance, across all instances of the role, met the
					// condition.
					boolean strike = false;
					for (final RoleModelInstanceInfo rmiInfo : roleInstances) {
						final ModelInstance mi = coopModelInstance
								.getRoleModelInstanceTMInstance(
										rmiInfo.roleId, rmiInfo.id);
						List<TaskInstance> tInsts = mi
								.getTaskInstancesByCompactName(taskName);
						for (final TaskInstance ti : tInsts) {
							// Not negated: oneInstance is met by any task instance in conState,
							// while allInstances adds a problem for each one in another state.
							// Example: allInstances over three task instances, two in conState and
							// one not, gives one problem naming that third instance's actor.
							if (!negate) {
								if (quantifier
										.equals(OCLQuantifier.oneInstance)
										&& ti.getState().equals(conState)) {
									strike = true;
								}
								if (quantifier
										.equals(OCLQuantifier.allInstances)
										&& !ti.getState().equals(conState)) {
									// at least for one model instance not all
									// instances match the precondition
									if (result == null) {
										result = new TaskCommandResult(false);
									}
									result.addProblem("Precondition "
											+ precondition
											+ " failed for model instance of "
											+ rmiInfo.actor.getName()
											+ " (ID: " + rmiInfo.id
											+ ").");
								}
							} else {
								// Negated: allInstances is met once any task instance is outside
								// conState, while oneInstance adds a problem for each one that is
								// in conState.
								if (quantifier
										.equals(OCLQuantifier.allInstances)
										&& !ti.getState().equals(conState)) {
									strike = true;
								}
								if (quantifier
										.equals(OCLQuantifier.oneInstance)
										&& ti.getState().equals(conState)) {
									if (result == null) {
										result = new TaskCommandResult(false);
									}
									result.addProblem("Precondition "
											+ precondition
											+ " failed for model instance of "
											+ rmiInfo.actor.getName()
											+ " (ID: " + rmiInfo.id
											+ ").");
								}
							}
						}
					}
					// oneInstance with no match anywhere fails, also when the role has no
					// instances or the task name matches nothing.
					if (!negate && quantifier.equals(OCLQuantifier.oneInstance)
							&& !strike) {
						// no task instance in the correct state found
						if (result == null) {
							result = new TaskCommandResult(false);
						}
						result.addProblem("Precondition "
								+ precondition + " failed.");
					}
					// Negated allInstances fails when no task instance lies outside conState,
					// including when there are none.
					if (negate && quantifier.equals(OCLQuantifier.allInstances)
							&& !strike) {
						// not each task instance in the correct state
						if (result == null) {
							result = new TaskCommandResult(false);
						}
						result.addProblem("Precondition "
								+ precondition + " failed.");
					}
				}
			}
		}
		// Parents are checked only while this level produced no problem, so a failure here is
		// reported without looking higher.
		if (result == null) { // no errors found yet, check parents
			final TaskInstance parent = taskInstance.getParent();
			if (parent != null) {
				return checkCommand(coopModelInstance, parent);
			} else {
				// The root passed too, so the command is allowed.
				return new TaskCommandResult(true);
			}
		} else { // something went wrong so no need to check parents.
			return result;
		}
	
	}
}
