package swt.taskmodel.common.controller;

import swt.taskmodel.common.info.TaskCommandResult;
import swt.taskmodel.common.instance.CoopModelInstance;
import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskCommand;
import swt.taskmodel.common.instance.TaskInstanceCoop;
import swt.taskmodel.common.instance.TaskInstanceRole;

/**
 * The interface for models of which need to control the execution of team, role and task instances.
 *
 */
public interface IExecutionGuard {
    /**
     * This is the shared problem text a guard reports when an inner task is commanded directly.
     */
    String INNER_TASK_PSEUDO_MSG = "You cannot start inner tasks directly.";

    /**
     * Decides if a role specific command may be executed in a given task instance.
     */
    TaskCommandResult checkRoleCommand( ITMEngine engine,
            CoopModelInstance TMInstance,
            RoleModelInstance roleModelInstance,
            TaskInstanceRole taskInstance,
            TaskCommand command, boolean executing);

    /**
     * CoopModelInstance calls the role variant twice: first with executing false for a dry check,
     * then with true only if every guard passed the dry check. A result that is not ok blocks the
     * command.
     */
    TaskCommandResult checkCoopCommand( ITMEngine engine, CoopModelInstance TMInstance, TaskInstanceCoop taskInstance, TaskCommand command,
            boolean executing);

    /**
     * Decides if the given roleModelInstance may be started.
     */
    TaskCommandResult getRoleStartProblems( CoopModelInstance TMInstance, RoleModelInstance roleModelInstance,  TaskInstanceRole roleTaskInstance);
}
