package swt.taskmodel.common.model.context;

/**
 * A variable of a context declaration that is bound to a role model instance of the named role.
 */
public class ContextVariableDeclaration {
	String name;
	String roleName;

	public ContextVariableDeclaration(String name, String roleName) {
		this.name = name;
		this.roleName = roleName;
	}

	public String getName() {
		return name;
	}

	public String getRoleName() {
		return roleName;
	}

	@Override
	public String toString() {
		return name + ":" + roleName;
	}
}
