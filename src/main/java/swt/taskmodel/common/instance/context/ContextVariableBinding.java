/*
 * Links one context variable declaration to the role model instance and role task instance bound
 * to it. ContextRuntime_Backup2 looks bindings up by declaration name or by role task identity.
 */
package swt.taskmodel.common.instance.context;

import swt.taskmodel.common.instance.RoleModelInstance;
import swt.taskmodel.common.instance.TaskInstanceRole;
import swt.taskmodel.common.model.context.ContextVariableDeclaration;

public class ContextVariableBinding
{
	public ContextVariableDeclaration declaration;
	public RoleModelInstance roleModelInstance;
	public TaskInstanceRole roleTaskInstance;
	
	public ContextVariableBinding(
			ContextVariableDeclaration declaration,
			RoleModelInstance roleModelInstance,
			TaskInstanceRole roleTaskInstance)
	{
		this.declaration = declaration;
		this.roleModelInstance = roleModelInstance;
		this.roleTaskInstance = roleTaskInstance;
	}
	
	@Override
	public String toString()
	{
		// Needs non-null roleModelInstance and roleTaskInstance, since getId is called on both.
		return "Declaration [" + declaration + "], roleModelInstance: " + roleModelInstance.getId() + ", roleTaskInstance: " + roleTaskInstance.getId(); 
	}
}
