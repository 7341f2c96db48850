package swt.taskmodel.common.model;

/**
 * Conditional reference targeted at a variable of an external coop-model. A
 * reference is then of the form: referenceType varName anchor anchorClass
 * anchorVarName
 *
 * The anchor class can be either task or role.
 *
 */
public class CondReferenceVar extends CondReference {

	private String refVar;

	/**
	 * @param refVar reference to a variable of an external model
	 */
	public CondReferenceVar(String refVar) {
		super();
		this.refVar = refVar;
	}

	public String getRefVar() {
		return refVar;
	}

	@Override
	public String toString() {
		// Returns the reference string unchanged, so this is null if it was constructed with null.
		return refVar;
	}
}
