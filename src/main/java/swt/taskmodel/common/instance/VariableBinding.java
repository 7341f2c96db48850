package swt.taskmodel.common.instance;

import swt.taskmodel.common.model.Role;
import swt.taskmodel.common.model.RoleModel;

/**
 * Plain holder with public, mutable fields. The constructor stores its arguments as given and
 * checks none of them, so nulls are kept.
 */
public class VariableBinding {
	/*This class contains the information of one variable in the 
	 * declaringClass and where it is bound
	 */
	
	//Name of the variable
	public String name;
	
	//Role of the variable
	public Role role;

	//Model and Instance where the variable is bound to
	public RoleModel roleModel;
	public RoleModelInstance roleModelInstance;
	
	public VariableBinding(String name, Role role, RoleModel roleModel, RoleModelInstance roleModelInstance) {
		this.name = name;
		this.role = role;
		this.roleModel = roleModel;
		this.roleModelInstance = roleModelInstance;
	}

}
