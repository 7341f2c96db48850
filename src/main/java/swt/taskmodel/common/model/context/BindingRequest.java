/*
 * Records that one role's task asks to be bound to the context named requestedContextName;
 * ModelParser hands each request to the CoopModel and to the requesting TaskRole, and toString
 * renders "Role.Task: context".
 */
package swt.taskmodel.common.model.context;

import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.TaskRole;

public class BindingRequest {
	public Role requestingRole;
	public TaskRole requestingTask;
	public String requestedContextName;

	public BindingRequest(Role requestingRole, TaskRole requestingTask, String requestedContextName) {
		this.requestingRole = requestingRole;
		this.requestingTask = requestingTask;
		this.requestedContextName = requestedContextName;
	}

	public String getRequestedContextName() {
		return requestedContextName;
	}

	@Override
	public String toString() {
		return requestingRole.getName() + "." + requestingTask.getName() + ": " + requestedContextName;
	}
}
