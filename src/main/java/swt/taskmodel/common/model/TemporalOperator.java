/*
 * The temporal operators that relate sibling tasks: each maps to a display symbol, parses from a
 * lowercase name, ranks by declaration order, and falls into a unary, binary or n-ary group.
 */
package swt.taskmodel.common.model;

import java.util.EnumSet;

public enum TemporalOperator {
	/**
	 * Declaration order is the ranking used by isLessThan, so reordering these constants changes
	 * every comparison.
	 */
	CHOICE, ORDERINDEPENDENCE, INTERLEAVING, DISABLING, SUSPENDRESUME, ENABLING, OPTIONAL;

	public static String getSymbol(TemporalOperator temporalOperator) {
		switch (temporalOperator) {
		case ENABLING:
			return ">>";
		case INTERLEAVING:
			return "|||";
		case ORDERINDEPENDENCE:
			return "|=|";
		case CHOICE:
			return "[ ]";
		case DISABLING:
			return "[>";
		case SUSPENDRESUME:
			return "|>";
		case OPTIONAL:
			return "?";
		default:
			return "X";
		}
	}

	/**
	 * Matches exactly and case-sensitively; OPTIONAL has no name here, and unknown text throws
	 * instead of returning null.
	 */
	public static TemporalOperator fromString(String ops) {
		switch (ops) {
		case "enabling":
			return ENABLING;
		case "interleaving":
			return INTERLEAVING;
		case "orderindependence":
			return ORDERINDEPENDENCE;
		case "choice":
			return CHOICE;
		case "disabling":
			return DISABLING;
		case "suspendresume":
			return SUSPENDRESUME;
		default:
			throw new RuntimeException("Unknown temporal operator: " + ops);
		}
	}

	/**
	 * For example, CHOICE (ordinal 0) is less than ENABLING (ordinal 5).
	 */
	public boolean isLessThan(TemporalOperator other) {
		return ordinal() < other.ordinal();
	}

	public static EnumSet<TemporalOperator> unaryOperators = EnumSet.of(OPTIONAL);
	public static EnumSet<TemporalOperator> binaryOperators = EnumSet.of(SUSPENDRESUME, DISABLING, ENABLING);
	public static EnumSet<TemporalOperator> naryOperators = EnumSet.of(ORDERINDEPENDENCE, INTERLEAVING, CHOICE);
}
