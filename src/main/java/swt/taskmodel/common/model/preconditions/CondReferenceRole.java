/*
 * Condition reference to a role and a quantifier over its instances; toString prints
 * role.quantifier, and the quantifier type is the model package's OCLQuantifier, not this
 * package's enum.
 */
package swt.taskmodel.common.model.preconditions;

import swt.taskmodel.common.model.Role;

public class CondReferenceRole extends CondReference {
	private Role conRole;
	private swt.taskmodel.common.model.OCLQuantifier conQuantifier;

	public CondReferenceRole(Role conRole, swt.taskmodel.common.model.OCLQuantifier conQuantifier) {
		this.conRole = conRole;
		this.conQuantifier = conQuantifier;
	}

	public Role getConRole() {
		return conRole;
	}

	public swt.taskmodel.common.model.OCLQuantifier getConQuantifier() {
		return conQuantifier;
	}

	@Override
	public String toString() {
		return conRole.getName() + "." + conQuantifier;
	}
}
