/*
 * Records one command that passed all checks and ran: the acting actor and the coop model
 * instance, role, role model instance, its model instance, task and task instance ids involved.
 */
package swt.taskmodel.common.info;

import swt.taskmodel.common.instance.TaskCommand;

public class LogEntry {

    public int coopModelInstanceId;

    public int roleId;
    public int actorId;
    public int roleModelInstanceId;
    public int roleModelInstanceTMId;
    public int taskId;
    public int taskInstanceId;
    public TaskCommand taskCommand;

    /**
     * Callers must pass actorId first, before coopModelInstanceId, unlike the field order.
     */
    public LogEntry(int actorId, int coopModelInstanceId, int roleId, int roleModelInstanceId, int roleModelInstanceTMId, int taskId, int taskInstanceId, TaskCommand taskCommand){
        this.coopModelInstanceId = coopModelInstanceId;
        this.roleId = roleId;
        this.actorId = actorId;
        this.roleModelInstanceId = roleModelInstanceId;
        this.roleModelInstanceTMId = roleModelInstanceTMId;
        this.taskId = taskId;
        this.taskInstanceId = taskInstanceId;
        this.taskCommand = taskCommand;
    }
}
