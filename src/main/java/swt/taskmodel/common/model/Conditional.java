/*
 * Abstract base for conditions naming a role, a quantifier over that role's instances and a task
 * name, all fixed at construction.
 */
package swt.taskmodel.common.model;

import swt.taskmodel.common.basics.ClassWithId;

public abstract class Conditional extends ClassWithId {

    private Role conRole;
    private OCLQuantifier conQuantifier;
    private String conTaskname;

    public Conditional(Role role, OCLQuantifier quantifier, String taskname) {
        this.conRole = role;
        this.conQuantifier = quantifier;
        this.conTaskname = taskname;
    }
    
    public Role getRole() {
        return conRole;
    }

    public OCLQuantifier getQuantifier() {
        return conQuantifier;
    }

    public String getTaskname() {
        return conTaskname;
    }

    @Override
    public String toString() {
        // Joins the parts with dots: role Buyer, oneInstance and task Pay give
        // Buyer.oneInstance.Pay.
        return conRole.getName() + "." + conQuantifier + "." + conTaskname;
    }

}
