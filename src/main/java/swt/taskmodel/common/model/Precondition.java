package swt.taskmodel.common.model;

public class Precondition extends Conditional {

    public Precondition (CondReference condRef, String taskname) {
    	// A role reference gives the role and quantifier; other references leave both null.
    	super (condRef instanceof CondReferenceRole ? ((CondReferenceRole) condRef).getConRole() : null,
    			condRef instanceof CondReferenceRole ? ((CondReferenceRole) condRef).getConQuantifier() : null, taskname);
    }

}
