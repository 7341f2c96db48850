/*
 * Execution guard that lets a role command proceed only on task instances without children, and
 * hands each such check to the cooperation instance's context registry runtime.
 * getRoleStartProblems reuses the role check for a start command, while coop commands get a result
 * built with true and nothing checked.
 */
package swt.taskmodel.engine.controller;

import java.util.List;

import swt.taskmodel.common.controller.IExecutionGuard;
import swt.taskmodel.common.controller.ITMEngine;
import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.instance.context.ContextRegistryRuntime;

public class CooperationGuard implements IExecutionGuard {

	@Override
	public TaskCommandResult checkRoleCommand(
			final ITMEngine engine, final CoopModelInstance coopModelInstance,
			final RoleModelInstance roleModelInstance,
			final TaskInstanceRole roleTaskInstance, final TaskCommand command,
			final boolean doPreparations) {
		// Starts from a result built with true; any problems found are recorded on this same
		// object.
		final TaskCommandResult result = new TaskCommandResult(true);
		// Inner task instances get INNER_TASK_PSEUDO_MSG instead of a context check.
		if (roleTaskInstance.hasChildren()) {
			result.addProblem(INNER_TASK_PSEUDO_MSG);
		} else {
			final ContextRegistryRuntime contextRegistryRuntime = coopModelInstance
					.getContextRegistryRuntime();
			final List<String> problems = contextRegistryRuntime
					.checkRoleTaskExecution(roleModelInstance, roleTaskInstance,
											command, doPreparations);
			
			// A null or empty problem list adds nothing, so the result keeps no problems.
			if (problems != null && problems.isEmpty() == false) {
				result.addProblems(problems);
			}
		}
		return result;
	}

	@Override
	public TaskCommandResult getRoleStartProblems(
			final CoopModelInstance coopModelInstance,
			final RoleModelInstance roleModelInstance,
			final TaskInstanceRole roleTaskInstance) {
		// Same logic as a start command, but with no engine and doPreparations false, so only the
		// check runs and nothing is prepared.
		return checkRoleCommand(null, coopModelInstance, roleModelInstance, roleTaskInstance, TaskCommand.start, false);
	}

	@Override
	public TaskCommandResult checkCoopCommand(ITMEngine engine,
			CoopModelInstance coopModelInstance,
			TaskInstanceCoop coopTaskInstance, TaskCommand command,
			boolean doPreparations) {
		return new TaskCommandResult(true);
	}
	// TODO checkCoopCommand
}
