/*
 * Two quantifiers over a role's instances; fromString matches exact, case-sensitive names.
 */
package swt.taskmodel.common.model;

public enum OCLQuantifier {
    oneInstance, allInstances;

    public static OCLQuantifier fromString(String quant) {
        if (quant.equals("oneInstance"))
            return oneInstance;
        if (quant.equals("allInstances"))
            return allInstances;
        // Any other text returns null, not an exception.
        return null;
    }
}
