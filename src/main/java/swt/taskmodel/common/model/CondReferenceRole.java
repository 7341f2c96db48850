package swt.taskmodel.common.model;

/**
 * Conditional reference targeted at a role of the same coop-model. Reference
 * consists of role and quantifier.
 *
 */
public class CondReferenceRole extends CondReference {

    private Role conRole;
    private OCLQuantifier conQuantifier;

    /**
     * @param conRole       role to reference
     * @param conQuantifier quantifier to restrict role to a single instance or all
     *                      instances
     */
    public CondReferenceRole(Role conRole, OCLQuantifier conQuantifier) {
        this.conRole = conRole;
        this.conQuantifier = conQuantifier;
    }

    public Role getConRole() {
        return conRole;
    }

    public OCLQuantifier getConQuantifier() {
        return conQuantifier;
    }

    @Override
    public String toString() {
        // Joins role name and quantifier with a dot, e.g. "Buyer.allInstances". The role must not
        // be null.
        return conRole.getName() + "." + conQuantifier;
    }

}
