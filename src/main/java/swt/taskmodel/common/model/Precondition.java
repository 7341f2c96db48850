package swt.taskmodel.common.model;

public class Precondition extends Conditional {

    public Precondition (CondReference condRef, String taskname) {
    	// Only the task name is kept; role and quantifier stay null.
    	super (null, null, taskname);
    }

}
