/*
 * Quantifier over role instances; fromString matches constant names exactly and returns null for
 * any other text.
 */
package swt.taskmodel.common.model.preconditions;

public enum OCLQuantifier {
	oneInstance, allInstances;

	public static OCLQuantifier fromString(String quant) {
		if (quant.equals("oneInstance")) {
			return oneInstance;
		} else if (quant.equals("allInstances")) {
			return allInstances;
		} else {
			return null;
		}
	}
}
